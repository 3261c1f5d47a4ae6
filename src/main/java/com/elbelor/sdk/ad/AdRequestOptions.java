package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;

/**
 * What one ad request asks for and where its result goes.
 */
public class AdRequestOptions {

    private final Context context;
    private final String placement;
    private final AdDimension dimension;
    private final AdListener listener;
    /**
     * True to call the listener before the ads' assets are cached instead of after.
     */
    private final boolean callbackBeforeCachingAssets;

    public AdRequestOptions(Context context, String placement, AdDimension dimension, AdListener listener, boolean callbackBeforeCachingAssets) {
        this.context = context;
        this.placement = placement;
        this.dimension = dimension;
        this.listener = listener;
        this.callbackBeforeCachingAssets = callbackBeforeCachingAssets;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDimension getDimension() {
        return dimension;
    }

    public AdListener getListener() {
        return listener;
    }

    public boolean isCallbackBeforeCachingAssets() {
        return callbackBeforeCachingAssets;
    }
}
