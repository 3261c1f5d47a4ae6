// Stand-in for the App Center Analytics service: only its class is passed to AppCenter.start.
package com.microsoft.appcenter.analytics;

public final class Analytics {

    private Analytics() {
    }
}
