package com.elbelor.sdk;

import com.elbelor.sdk.ad.Ad;

import java.util.ArrayList;

/**
 * The ads that filled one request for a placement.
 */
public class AdContainer {

    public final String placement;
    public final ArrayList<Ad> ads;

    public AdContainer(String placement, ArrayList<Ad> ads) {
        this.placement = placement;
        this.ads = ads;
    }
}
