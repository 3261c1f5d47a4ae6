// Stand-in for the AppNexus SDK's SDKSettings: the stand-in makes no requests, so there is
// nothing to switch to HTTPS.
package com.appnexus.opensdk;

public final class SDKSettings {

    private SDKSettings() {
    }

    public static void useHttps(boolean useHttps) {
    }
}
