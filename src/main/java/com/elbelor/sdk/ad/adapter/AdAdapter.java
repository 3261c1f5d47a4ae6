package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.util.VPLog;

/**
 * One ad network. Interstitials are tracked per original placement (the app's placement name);
 * the network placement is the network's own id for it.
 */
public abstract class AdAdapter {

    private static final String TAG = "AdAdapter";

    /**
     * The name used for this network in the placement settings.
     */
    public abstract String getName();

    /**
     * Loads and shows an interstitial for the item. On failure the adapter passes on to the next
     * item through openInterstitialNext.
     */
    public abstract void openInterstitial(Activity activity, PassbackItem currentItem, PassbackController passbackController);

    /**
     * Loads an interstitial to show later. On failure the adapter passes on to the next item
     * through cacheInterstitialNext.
     */
    public abstract void cacheInterstitial(Context context, PassbackItem currentItem, PassbackController passbackController);

    public abstract boolean hasCachedInterstitial(String originalPlacement, String placement);

    public abstract PassbackItem getCachedPassbackItem(String originalPlacement, String placement);

    public abstract void removeCachedInterstitial(String originalPlacement, String placement);

    /**
     * Returns true when the adapter added backup ads to the controller.
     */
    public abstract boolean cacheBackupAds(Context context, String originalPlacement, PassbackController passbackController);

    /**
     * Requests a banner ad and reports the outcome to the flow listener.
     */
    public abstract void requestAd(AdRequestOptions options, PassbackItem currentItem, AdFlowListener adFlowListener);

    /**
     * Hands the open to the next item of the chain, or reports that no ad is available once the
     * chain is used up.
     */
    public static void openInterstitialNext(Activity activity, String originalPlacement, PassbackController passbackController) {
        PassbackItem nextItem = passbackController.popPassbackItem();
        if (nextItem == null) {
            VPLog.cp(TAG, "Passback chain exhausted, nothing to open: " + originalPlacement);
            AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeNoAdAvailable);
            return;
        }
        VPLog.cp(TAG, "Open " + originalPlacement + " with " + nextItem.getAdAdapter().getName());
        nextItem.getAdAdapter().openInterstitial(activity, nextItem, passbackController);
    }

    /**
     * Hands the cache request to the next item of the chain, or reports that no ad is available
     * once the chain is used up.
     */
    public static void cacheInterstitialNext(Context context, String originalPlacement, PassbackController passbackController) {
        PassbackItem nextItem = passbackController.popPassbackItem();
        if (nextItem == null) {
            VPLog.cp(TAG, "Passback chain exhausted, nothing to cache: " + originalPlacement);
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeNoAdAvailable);
            return;
        }
        VPLog.cp(TAG, "Cache " + originalPlacement + " with " + nextItem.getAdAdapter().getName());
        nextItem.getAdAdapter().cacheInterstitial(context, nextItem, passbackController);
    }
}
