package com.elbelor.sdk.ad.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the one instance of each ad network adapter and remembers which adapter has cached the
 * interstitial of each placement.
 */
public class AdAdapterSelector {

    private static AdAdapterSelector instance;

    private final List<AdAdapter> adapters;

    /**
     * Keyed by original placement. The latest adapter that cached the placement wins.
     */
    private final Map<String, AdAdapter> cachedInterstitialAdapters = Collections.synchronizedMap(new HashMap<String, AdAdapter>());

    private AdAdapterSelector() {
        List<AdAdapter> list = new ArrayList<AdAdapter>();
        list.add(new GoogleAdXAdapter());
        list.add(new FacebookAudienceNetworkAdapter());
        list.add(new AppNexusAdapter());
        list.add(new AdColonyAdapter());
        adapters = Collections.unmodifiableList(list);
    }

    public static synchronized AdAdapterSelector getInstance() {
        if (instance == null) {
            instance = new AdAdapterSelector();
        }
        return instance;
    }

    /**
     * Returns the adapter with this name ("adx", "facebook", "appnexus", "adcolony"), or null.
     */
    public AdAdapter getAdAdapter(String name) {
        if (name == null) {
            return null;
        }
        for (AdAdapter adapter : adapters) {
            if (name.equals(adapter.getName())) {
                return adapter;
            }
        }
        return null;
    }

    public void pushCachedInterstitialAdapter(String originalPlacement, AdAdapter adapter) {
        if (adapter == null) {
            cachedInterstitialAdapters.remove(originalPlacement);
        } else {
            cachedInterstitialAdapters.put(originalPlacement, adapter);
        }
    }

    /**
     * The adapter that last cached an interstitial for the placement, or null. The adapter may
     * have shown or dropped it since; ask the adapter whether it still has it.
     */
    public AdAdapter getCachedInterstitialAdapter(String originalPlacement) {
        return cachedInterstitialAdapters.get(originalPlacement);
    }
}
