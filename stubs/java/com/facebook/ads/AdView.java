// Stand-in for the Facebook Audience Network SDK's AdView: no network, nothing is rendered. A load
// answers on the main thread: a placement id of the form <digits>_<digits> fills, any other fails
// with an invalid-request error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean valid = placementId != null && placementId.matches("\\d+_\\d+");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onError(AdView.this, new AdError(AdError.INVALID_REQUEST, "invalid placement id: " + placementId));
                }
            }
        });
    }

    /** A destroyed view reports nothing more. */
    public void destroy() {
        listener = null;
    }
}
