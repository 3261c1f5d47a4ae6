/*
 * Application subclass that, when the process starts, installs MultiDex, starts App Center with
 * its Analytics and Crashes modules, and starts Flurry analytics with logging on.
 */
package com.EldaNix.EnglishConversation;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

public class Gneral extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // enable Android Multidex
        MultiDex.install(this);
        AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET", Analytics.class, Crashes.class);
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
    }
}
