/*
 * Serves interstitials from AdColony for passback items whose placement string names an app id and
 * its zones. The first placement that parses fills checkingZones, which makes later configure
 * calls return early. Configure also installs one global reward listener that routes rewards to
 * per-zone listeners. Each request is tracked in interstitialAdMap under the item's original
 * placement, moving from a null placeholder to a loaded ad or NoFill. openInterstitial and
 * cacheInterstitial read that entry to show, fail or pass on to the next passback, and the has,
 * get and remove methods expose the same entry to callers.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.IdentifierManager;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ElbeLor.ElbeLorListener;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.system.AppInfo;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AdColonyAdapter extends AdAdapter {
    private static final String TAG = "AdColonyAdapter";

    /**
     * One entry per original placement: a null interstitial with status Open or Cache marks a
     * request still loading, NoFill marks a failed fill, and a non-null interstitial is a loaded
     * ad.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<String, AdInfo>();

    /**
     * Holds the zones of the first placement that parsed; while it is not empty, configure returns
     * at once, so later items' app ids and zones are not applied.
     */
    private Set<String> checkingZones = new HashSet<String>();
    
    /**
     * Open and Cache only record which entry point created the entry; the checks in both entry
     * points branch on NoFill versus the rest.
     */
    private enum AdStatus {
        Open,
        NoFill,
        Cache
    }
    
    private static class AdInfo {
        AdColonyInterstitial interstitial;
        AdStatus status;
        PassbackItem passbackItem;

        AdInfo(AdColonyInterstitial interstitial, AdStatus status, PassbackItem passbackItem) {
            this.interstitial = interstitial;
            this.status = status;
            this.passbackItem = passbackItem;
        }
    }

    /**
     * Keyed by zone, so a later registration for the same zone replaces the earlier one; the
     * global reward listener removes an entry after it has handled one reward.
     */
    private Map<String, AdColonyRewardListener> rewardListenerMap = new HashMap<String, AdColonyRewardListener>();
    
    private void configure(Context context, PassbackItem passbackItem) {
        if (!checkingZones.isEmpty()) {
            return;
        }
        
        // placement has the form "appId/zone1,zone2,..."
        String placement = passbackItem.getPlacement();
        // Any other count of parts, for example "a/b/c" giving three, returns with checkingZones
        // still empty, which callers treat as no zones.
        String[] splits = placement.split("/");
        if (splits.length != 2) {
            return;
        }

        String appId = splits[0];
        // For example, "app1/z1,z2" gives the app id "app1" and the zones z1 and z2.
        String[] arrZones = splits[1].split(",");

        checkingZones.clear();
        checkingZones.addAll(Arrays.asList(arrZones));

        AdColonyAppOptions options = new AdColonyAppOptions();
        options.setAppVersion(AppInfo.getApplicationVersion());

        if (StringUtils.isNotEmpty(IdentifierManager.getInstance().getIfa())) {
            options.setUserID(IdentifierManager.getInstance().acquireDeviceId());
        }
        
        // AdColony.configure needs an Activity here; with any other context the zones are recorded
        // and the reward listener is installed, but the SDK is not configured.
        if (context instanceof Activity) {
            AdColony.configure((Activity) context, options, appId, arrZones);
        }
        
        // dispatches each reward to the listener registered for its zone
        AdColony.setRewardListener(new AdColonyRewardListener() {

            @Override
            public void onReward(AdColonyReward reward) {
                String zoneId = reward.getZoneID();
                
                AdColonyRewardListener rewardListener = rewardListenerMap.get(zoneId);
                if (rewardListener != null) {
                    rewardListener.onReward(reward);
                }
                
                // The entry is dropped even when no listener matched, so each registration serves
                // a single reward until putRewardListener adds it again.
                rewardListenerMap.remove(zoneId);
            }
        });

    }
    
    /**
     * Returns whichever zone the HashSet iterates first, not necessarily the first one listed; an
     * empty zone, as from "app1/,z1", can come back, which is why callers check for it.
     */
    private String getAnyAvailableZone() {
        return checkingZones.isEmpty() ? null : checkingZones.iterator().next();
    }
    
    @Override
    public String getName() {
        return "adcolony";
    }
    
    @Override
    public void requestAd(AdRequestOptions options, PassbackItem passbackItem, AdFlowListener listener) {
        // This adapter fills no flow requests: it reports no ad at once, so the flow moves on to
        // its next passback.
        listener.noAd();
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, final PassbackController passbackController) {

        // Off the main thread, the call is reposted with the same arguments and this invocation
        // returns, so the body below runs only on the main thread.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }

            });
            return;
        }
        
        
        final ElbeLor instance = ElbeLor.getInstance();
        final ElbeLorListener vpListener = instance.getListener();

        final String originalPlacement = currentItem.getOriginalPlacement();

        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        // An entry exists: a live ad is shown unless the handler cancels, NoFill or an expired ad
        // passes to the next passback, and a request still loading is reported as requested too
        // soon.
        if (adInfo != null) {
            if (adInfo.interstitial != null && !adInfo.interstitial.isExpired()) {
                // The cancel check comes before the ready callback, so a cancelled open reports a
                // failure and never reaches show.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                    return;
                }
                AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                adInfo.interstitial.show();
                return;
            }

            if (adInfo.status == AdStatus.NoFill || (adInfo.interstitial != null && adInfo.interstitial.isExpired())) {
                openInterstitialNext(activity, originalPlacement, passbackController);
                return;
            }

            // Unlike cacheInterstitial, this path sends the too-soon failure straight to the app
            // listener and swallows any exception the listener throws.
            if (vpListener != null) {
                try {
                    vpListener.onFailedToOpenInterstitial(instance, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage());
                } catch (Exception e) {
                }
            }
            return;
        }

        // The placeholder is stored before requesting, so a repeat call while the ad loads hits
        // the too-soon branch instead of starting a second request.
        interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));

        // If configure leaves no zones, the placeholder is removed in the else branch, so a later
        // call can try again.
        configure(activity, currentItem);
        if (!checkingZones.isEmpty()) {
            final String zone = getAnyAvailableZone();
            if (StringUtils.isEmpty(zone)) {
                openInterstitialNext(activity, originalPlacement, passbackController);
                return;
            }
            
            VPLog.d(TAG, "AdColony will request interstitial. (" + zone + ")");
            putRewardListener(zone, currentItem);
            
            requestNewInterstitial(zone, currentItem);
        } else {
            interstitialAdMap.remove(originalPlacement);
        }
        
        // The first open for a placement never shows an AdColony ad: it starts loading one for
        // later calls and hands this open on to the next passback at once.
        openInterstitialNext(activity, originalPlacement, passbackController);
    }
    
    /**
     * Loads an ad for the open path; each close or expiry of that ad stores a new placeholder and
     * requests the same zone again, so the placement keeps being reloaded.
     */
    private void requestNewInterstitial(final String zone, final PassbackItem currentItem) {
        final ElbeLor instance = ElbeLor.getInstance();
        final ElbeLorListener vpListener = instance.getListener();
        
        final String originalPlacement = currentItem.getOriginalPlacement();

        AdColony.requestInterstitial(zone, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                VPLog.d(TAG, "AdColony request is filled");
                // The loaded ad is stored but not shown; a later openInterstitial finds it and
                // shows it.
                interstitialAdMap.put(originalPlacement, new AdInfo(ad, AdStatus.Open, currentItem));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone z) {
                VPLog.d(TAG, "AdColony request is not filled");
                // With NoFill stored, later opens for this placement go straight to the next
                // passback, and no new request is made for it from this path.
                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                if (vpListener != null) {
                    try {
                        AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                    } catch (Exception e) {
                    }
                }
                // After a close or expiry the entry is reset to loading and the same zone is
                // requested again, so the placement stays preloaded. The reward listener that this
                // view used up is registered again for the next view.
                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
                putRewardListener(zone, currentItem);
                requestNewInterstitial(zone, currentItem);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Expiry reloads without calling putRewardListener; the zone's earlier listener
                // stays in rewardListenerMap unless a reward has removed it.
                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
                requestNewInterstitial(zone, currentItem);
            }
        });
    }
    
    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, final PassbackController passbackController) {
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }

            });
            return;
        }

        final ElbeLorListener vpListener = ElbeLor.getInstance().getListener();

        final String originalPlacement = currentItem.getOriginalPlacement();

        // For an existing entry: a playable ad fails with already cached, NoFill or an expired ad
        // moves on to the next passback, and anything else is reported as requested too soon.
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        if (adInfo != null) {
            if (adInfo.interstitial != null && !adInfo.interstitial.isExpired()) {
                AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
                return;
            }

            if (adInfo.status == AdStatus.NoFill || (adInfo.interstitial != null && adInfo.interstitial.isExpired())) {
                cacheInterstitialNext(context, originalPlacement, passbackController);
                return;
            }

            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
            return;
        }
        
        // The Cache placeholder blocks duplicate requests while the ad loads; such calls fail with
        // requested too soon.
        interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Cache, currentItem));

        // Zone parsing and the reward listener are shared with the open path, so whichever entry
        // point runs first fixes the zones for both.
        configure(context, currentItem);
        if (!checkingZones.isEmpty()) {
            String zone = getAnyAvailableZone();
            
            if (StringUtils.isEmpty(zone)) {
            	cacheInterstitialNext(context, originalPlacement, passbackController);
            	return;
            }
            
            VPLog.d(TAG, "AdColony will request interstitial. (" + zone + ")");
            putRewardListener(zone, currentItem);

            AdColony.requestInterstitial(zone, new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    VPLog.d(TAG, "AdColony request is filled");
                    // The fill time is recorded on the item itself, and hasCachedInterstitial
                    // later asks that same item through isValidCache.
                    currentItem.setCacheTimestamp(System.currentTimeMillis());
                    interstitialAdMap.put(originalPlacement, new AdInfo(ad, AdStatus.Cache, currentItem));
                    // The adapter is pushed to the selector for this placement before the app is
                    // told that the ad is cached.
                    AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, AdColonyAdapter.this);
                    AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    VPLog.d(TAG, "AdColony request is not filled");
                    interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));
                    // The NoFill entry stays after moving on, so later cache calls for this
                    // placement skip straight to the next passback.
                    cacheInterstitialNext(context, originalPlacement, passbackController);
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    if (vpListener != null) {
                        try {
                            AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                        } catch (Exception e) {
                        }
                    }
                    // Cached ads are not reloaded: close and expiry remove the entry, so the next
                    // cacheInterstitial starts a new request.
                    interstitialAdMap.remove(originalPlacement);
                }

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    interstitialAdMap.remove(originalPlacement);
                }
            });
        } else {
            // Configure produced no zones, so the placeholder is removed and caching moves on to
            // the next passback.
            interstitialAdMap.remove(originalPlacement);
            cacheInterstitialNext(context, originalPlacement, passbackController);
        }
    }
    
    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String sdkPlacement) {
        // Only a loaded, unexpired ad counts, and then only if its item still reports a valid
        // cache; sdkPlacement is not used because entries are keyed by original placement.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo.interstitial != null && !adInfo.interstitial.isExpired()) {
                return adInfo.passbackItem.isValidCache();
            }
        }
        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String sdkPlacement) {
        // Returns the item of any entry, including a loading placeholder or a NoFill entry, not
        // only the item of a loaded ad.
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        if (adInfo != null) {
            return adInfo.passbackItem;
        }
        return null;
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String sdkPlacement) {
        // Dropping the entry makes the next open or cache call for this placement start a new
        // request.
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public boolean cacheBackupAds(Context context, String placement, PassbackController passbackController) {
        // This adapter supplies no backup ads.
        return false;
    }
    
    /**
     * Registered just before each request, so the global reward listener can route this zone's
     * next reward to the item's original placement; one reward uses it up.
     */
    private void putRewardListener(String zone, final PassbackItem currentItem) {
        rewardListenerMap.put(zone, new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {

                ElbeLor instance = ElbeLor.getInstance();
                ElbeLorListener vpListener = instance.getListener();
                // Nothing is reported when the app has no listener or AdColony marks the reward as
                // unsuccessful.
                if (vpListener == null || !reward.success()) {
                    return;
                }
                
                // reward configured on the passback item takes precedence over AdColony's
                String rewardName = null;
                int rewardAmount = 0;
                // Both item fields must be set for the item's reward to win; for example, a name
                // of "coins" with an amount of 0 falls back to AdColony's name and amount.
                if (StringUtils.isNotEmpty(currentItem.getRewardName()) && currentItem.getRewardAmount() > 0) {
                    rewardName = currentItem.getRewardName();
                    rewardAmount = currentItem.getRewardAmount();
                } else {
                    rewardName = reward.getRewardName();
                    rewardAmount = reward.getRewardAmount();
                }

                // The chosen pair must still have a name and a positive amount, so a zone without
                // any reward reports nothing; a valid reward goes out as a single-item list of
                // type Video.
                if (StringUtils.isNotEmpty(rewardName) && rewardAmount > 0) {
                    VPReward localReward = new VPReward(VPReward.RewardType.Video, rewardName, rewardAmount, null);
                    ArrayList<VPReward> vpRewardList = new ArrayList<VPReward>();
                    vpRewardList.add(localReward);
                    vpListener.onRequestedReward(instance, currentItem.getOriginalPlacement(), vpRewardList);
                }

            }
        });
    }

}
