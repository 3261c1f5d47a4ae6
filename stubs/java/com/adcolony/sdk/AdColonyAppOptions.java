// Stand-in for the AdColony SDK's AdColonyAppOptions: it only keeps what was set.
package com.adcolony.sdk;

public class AdColonyAppOptions {

    String appVersion;
    String userId;

    public AdColonyAppOptions setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
