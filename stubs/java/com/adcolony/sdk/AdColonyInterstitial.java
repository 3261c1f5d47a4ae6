// Stand-in for the AdColony SDK's AdColonyInterstitial: nothing is rendered and it never expires.
// show() reports opened, then a reward to AdColony's reward listener, then closed.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {

    private final String zoneId;
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /**
     * Always false in this stub, unlike AdColony, whose interstitials expire some time after
     * loading.
     */
    public boolean isExpired() {
        return false;
    }

    public void show() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdColonyRewardListener rewardListener = AdColony.getRewardListener();
                if (rewardListener != null) {
                    rewardListener.onReward(new AdColonyReward(true, zoneId, "Reward", 1));
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
    }
}
