package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.util.VPLog;

import java.util.List;

/**
 * Impression helpers.
 */
public class Impression {

    private static final String TAG = "Impression";

    /**
     * Thrown when an ad response cannot be read as an impression.
     */
    public static class ImpressionParseException extends Exception {
        public ImpressionParseException(String message) {
            super(message);
        }
    }

    /**
     * Fetches the assets of the given ads ahead of display. The ads served now are network views
     * that load their own content, so there is nothing to fetch; this only logs.
     */
    public static void cacheAssets(Context context, List<Ad> ads) {
        int count = (ads != null) ? ads.size() : 0;
        VPLog.d(TAG, "No assets to cache for " + count + " ad(s)");
    }
}
