package com.elbelor.sdk.ad;

import com.elbelor.sdk.AdDimension;

/**
 * One ad that filled a request for a placement. The network's view is reached through its
 * AdViewRepresenter.
 */
public class Ad {

    private final String placement;
    private final AdDimension dimension;
    private AdViewRepresenter adViewRepresenter;
    /**
     * Set once the request flow has accepted this ad as a fill.
     */
    private boolean validChecked;

    public Ad(String placement, AdDimension dimension) {
        this.placement = placement;
        this.dimension = dimension;
    }

    public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
        this.adViewRepresenter = adViewRepresenter;
    }

    public void setValidChecked(boolean validChecked) {
        this.validChecked = validChecked;
    }
}
