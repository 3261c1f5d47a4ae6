// Stand-in for the AdColony SDK's AdColony: no network, nothing is rendered. A request for a zone
// that was given to configure fills on the main thread; any other zone is not filled.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class AdColony {

    private static final Set<String> configuredZones = new HashSet<String>();
    private static AdColonyRewardListener rewardListener;

    private AdColony() {
    }

    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        configuredZones.addAll(Arrays.asList(zoneIds));
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        final boolean filled = configuredZones.contains(zoneId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone());
                }
            }
        });
    }
}
