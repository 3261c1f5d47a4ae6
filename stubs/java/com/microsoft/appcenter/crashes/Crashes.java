// Stand-in for the App Center Crashes service: only its class is passed to AppCenter.start.
package com.microsoft.appcenter.crashes;

public final class Crashes {

    private Crashes() {
    }
}
