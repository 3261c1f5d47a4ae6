package com.elbelor.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container a banner ad is attached to.
 */
public class VPAdView extends FrameLayout {

    public interface Listener {
        void onLoaded();
        void onClosed();
    }

    public VPAdView(Context context) {
        super(context);
    }
}
