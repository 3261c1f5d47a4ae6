// Stand-in for the AppNexus SDK's InterstitialAdView: no network, nothing is rendered. show()
// reports expanded, then collapsed.
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {

    public InterstitialAdView(Context context) {
        super(context);
    }

    /** Shows a loaded ad once: it is no longer loaded afterwards. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdExpanded(InterstitialAdView.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdCollapsed(InterstitialAdView.this);
                }
            }
        });
    }
}
