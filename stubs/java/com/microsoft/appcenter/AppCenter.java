// Stand-in for the App Center SDK's AppCenter: the service can't be reached, so start only logs
// which services were started (tag "AppCenter").
package com.microsoft.appcenter;

import android.app.Application;
import android.util.Log;

public final class AppCenter {

    private AppCenter() {
    }

    public static void start(Application application, String appSecret, Class<?>... services) {
        StringBuilder names = new StringBuilder();
        for (Class<?> service : services) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(service.getSimpleName());
        }
        Log.i("AppCenter", "started " + names);
    }
}
