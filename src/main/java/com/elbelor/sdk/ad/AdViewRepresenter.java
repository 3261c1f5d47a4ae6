package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/**
 * Lets the SDK drive an ad network's banner view without knowing its type.
 */
public interface AdViewRepresenter {
    /**
     * Attaches the network view to the given parent and keeps the listener for later events.
     */
    void addViewToParent(VPAdView parent, VPAdView.Listener listener);
    void resume();
    void pause();
    void destroy();
    int getWidth();
    int getHeight();
    VPAdView.Listener getAdViewListener();
}
