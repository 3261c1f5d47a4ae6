package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.AdDimension;

/**
 * One step of a placement's passback chain: the network adapter to ask and its settings for the
 * placement.
 */
public class PassbackItem {

    /**
     * A cached interstitial older than this is no longer offered.
     */
    public static final long CACHE_LIFETIME_MILLIS = 60 * 60 * 1000L;

    private final AdAdapter adAdapter;
    private final String placement;
    private final String originalPlacement;
    private final int width;
    private final int height;
    private final String rewardName;
    private final int rewardAmount;
    private final boolean childrenDirected;

    /**
     * When the interstitial for this item finished loading; 0 until then.
     */
    private volatile long cacheTimestamp;

    /**
     * @param placement the network's own id for the placement
     * @param originalPlacement the app's placement name
     */
    public PassbackItem(AdAdapter adAdapter, String placement, String originalPlacement, int width, int height,
                        String rewardName, int rewardAmount, boolean childrenDirected) {
        this.adAdapter = adAdapter;
        this.placement = placement;
        this.originalPlacement = originalPlacement;
        this.width = width;
        this.height = height;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.childrenDirected = childrenDirected;
    }

    public AdAdapter getAdAdapter() {
        return adAdapter;
    }

    public String getPlacement() {
        return placement;
    }

    public String getOriginalPlacement() {
        return originalPlacement;
    }

    public AdDimension getAdDimension() {
        return new AdDimension(width, height);
    }

    public int getEffectiveWidth() {
        return width;
    }

    public int getEffectiveHeight() {
        return height;
    }

    public boolean isChildrenDirected() {
        return childrenDirected;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public void setCacheTimestamp(long cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }

    /**
     * True once the item has been stamped and for CACHE_LIFETIME_MILLIS after that.
     */
    public boolean isValidCache() {
        long timestamp = cacheTimestamp;
        if (timestamp <= 0) {
            return false;
        }
        long age = System.currentTimeMillis() - timestamp;
        return age >= 0 && age < CACHE_LIFETIME_MILLIS;
    }
}
