// Stand-in for the AppNexus SDK's AdView: no network, nothing is rendered. A load answers on the
// main thread: a placement id of digits fills, any other fails with ResultCode.INVALID_REQUEST.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {

    final Handler handler = new Handler(Looper.getMainLooper());
    private String placementId;
    AdListener listener;
    boolean loaded;

    AdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Nothing is clicked in the stand-in, so no browser is ever opened. */
    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
    }

    /** The stand-in serves no public service ads. */
    public void setShouldServePSAs(boolean shouldServePSAs) {
    }

    public void loadAdOffscreen() {
        loaded = false;
        final boolean valid = placementId != null && placementId.matches("\\d+");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = valid;
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onAdRequestFailed(AdView.this, ResultCode.INVALID_REQUEST);
                }
            }
        });
    }
}
