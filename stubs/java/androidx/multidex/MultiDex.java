// Stand-in for AndroidX MultiDex: on a single-dex JVM there is nothing to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
