package com.elbelor.sdk;

import android.app.Activity;
import android.content.Context;

import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackController;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK: caches and opens interstitials for the app's placements and reports the
 * results to an ElbeLorListener.
 * <p>
 * Each placement is served through a passback chain of ad networks, tried in order until one
 * fills. The ElbeLor service that hands these chains to the SDK is not part of this build: the
 * asset file {@value #PLACEMENTS_ASSET} stands in for it and is read once by init. Its form is
 * <pre>
 * {"placements": {"main_full": [
 *     {"network": "adx", "placement": "ca-app-pub-...", "width": 0, "height": 0,
 *      "rewardName": "", "rewardAmount": 0, "childrenDirected": false},
 *     ...]}}
 * </pre>
 * where "network" is an adapter name (adx, facebook, appnexus, adcolony) and "placement" is that
 * network's own id. A missing or malformed file leaves the SDK with no placements.
 */
public class ElbeLor {

    private static final String TAG = "ElbeLor";

    public static final String PLACEMENTS_ASSET = "elbelor/placements.json";

    private static volatile ElbeLor instance;

    private static volatile Map<String, String> userInfo;

    private final Context applicationContext;
    private final String clientId;
    private final String secretKey;
    /**
     * Chain of each placement, in passback order. Never changed after init; requests work on
     * copies.
     */
    private final Map<String, List<PassbackItem>> placementChains;

    private volatile ElbeLorListener listener;

    public interface ElbeLorListener {
        void onCompleteConversion(ElbeLor vp, String iid);
        void onRequestedPurchase(ElbeLor vp, String iid, VPPurchase vpPurchase);
        void onRequestedReward(ElbeLor vp, String iid, ArrayList<VPReward> rewards);
        void onCachedInterstitial(ElbeLor vp, String iid);
        void onReadyToOpenInterstitial(ElbeLor vp, String iid);
        void onRequestedOpen(ElbeLor vp, String iid, String uri);
        void onFailedToCacheInterstitial(ElbeLor vp, String iid, String error);
        void onFailedToOpenInterstitial(ElbeLor vp, String iid, String error);
        void onClosedInterstitial(ElbeLor vp, String iid);
    }

    private ElbeLor(Context context, String clientId, String secretKey) {
        Context appContext = context.getApplicationContext();
        this.applicationContext = (appContext != null) ? appContext : context;
        this.clientId = clientId;
        this.secretKey = secretKey;
        this.placementChains = loadPlacements(applicationContext);
    }

    /**
     * Makes a new instance on every call. The listener of an earlier instance is not carried
     * over.
     */
    public static synchronized void init(Context context, String clientId, String secretKey) {
        ElbeLor elbeLor = new ElbeLor(context, clientId, secretKey);
        instance = elbeLor;
        VPLog.cp(TAG, "ElbeLor initialized for client " + clientId + " with "
                + elbeLor.placementChains.size() + " placement(s)");
    }

    /**
     * Null until init has been called.
     */
    public static ElbeLor getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public ElbeLorListener getListener() {
        return listener;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    /**
     * The user's details for ad targeting: "gender" is "M" or "F" and "birth" is yyyyMMdd. Null
     * until setUserInfo is called.
     */
    public static Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * A copy is kept, so later changes to the given map have no effect. Null clears the details.
     */
    public static void setUserInfo(Map<String, String> info) {
        userInfo = (info == null) ? null : Collections.unmodifiableMap(new HashMap<String, String>(info));
    }

    public void cacheInterstitial(Context context, String placement) {
        VPLog.cp(TAG, "cacheInterstitial: " + placement);
        PassbackController controller = new PassbackController(copyChain(placement), new ArrayList<Ad>());
        AdAdapter.cacheInterstitialNext(context, placement, controller);
    }

    public boolean hasCachedInterstitial(String placement) {
        AdAdapter adapter = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
        if (adapter == null) {
            return false;
        }
        PassbackItem cachedItem = adapter.getCachedPassbackItem(placement, null);
        return adapter.hasCachedInterstitial(placement, (cachedItem != null) ? cachedItem.getPlacement() : null);
    }

    /**
     * Shows the cached interstitial when there is one. Otherwise the chain is requested from its
     * start and the first network that fills is shown.
     */
    public void openInterstitial(Activity activity, String placement) {
        VPLog.cp(TAG, "openInterstitial: " + placement);
        if (hasCachedInterstitial(placement)) {
            AdAdapter adapter = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
            PassbackItem cachedItem = adapter.getCachedPassbackItem(placement, null);
            if (cachedItem != null) {
                adapter.openInterstitial(activity, cachedItem,
                        new PassbackController(copyChain(placement), new ArrayList<Ad>()));
                return;
            }
        }
        AdAdapter.openInterstitialNext(activity, placement,
                new PassbackController(copyChain(placement), new ArrayList<Ad>()));
    }

    /**
     * A fresh list each time, because a PassbackController consumes the list it is given. An
     * unknown placement gives an empty chain.
     */
    private List<PassbackItem> copyChain(String placement) {
        List<PassbackItem> chain = (placement != null) ? placementChains.get(placement) : null;
        return (chain != null) ? new ArrayList<PassbackItem>(chain) : new ArrayList<PassbackItem>();
    }

    private static Map<String, List<PassbackItem>> loadPlacements(Context context) {
        Map<String, List<PassbackItem>> chains = new HashMap<String, List<PassbackItem>>();
        try {
            JSONObject root = new JSONObject(readAsset(context, PLACEMENTS_ASSET));
            JSONObject placements = root.getJSONObject("placements");
            Iterator<String> keys = placements.keys();
            while (keys.hasNext()) {
                String placement = keys.next();
                chains.put(placement, parseChain(placement, placements.getJSONArray(placement)));
            }
        } catch (IOException e) {
            VPExceptionHandler.report(e);
            chains.clear();
        } catch (JSONException e) {
            VPExceptionHandler.report(e);
            chains.clear();
        }
        return chains;
    }

    /**
     * Entries naming an unknown network or carrying no network id are skipped and logged.
     */
    private static List<PassbackItem> parseChain(String originalPlacement, JSONArray entries) throws JSONException {
        List<PassbackItem> chain = new ArrayList<PassbackItem>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String network = entry.optString("network", "");
            String networkPlacement = entry.optString("placement", "");
            AdAdapter adapter = AdAdapterSelector.getInstance().getAdAdapter(network);
            if (adapter == null || StringUtils.isEmpty(networkPlacement)) {
                VPLog.cp(TAG, "Skipping passback entry " + i + " of " + originalPlacement
                        + ": network \"" + network + "\", placement \"" + networkPlacement + "\"");
                continue;
            }
            chain.add(new PassbackItem(adapter, networkPlacement, originalPlacement,
                    entry.optInt("width", 0),
                    entry.optInt("height", 0),
                    entry.optString("rewardName", ""),
                    entry.optInt("rewardAmount", 0),
                    entry.optBoolean("childrenDirected", false)));
        }
        return chain;
    }

    private static String readAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
