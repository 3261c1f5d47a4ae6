/*
 * Connects the SDK's ad flow to the AppNexus SDK for full-screen interstitials and inline banners.
 * Interstitials are tracked in a map keyed by original placement. Each entry moves from Loading to
 * Loaded on the cache path, or to Shown on the open path, and it is removed on a failed request,
 * on a click or on explicit removal. openInterstitial and cacheInterstitial both check that map
 * before starting a request. A failed request hands control to the next passback item through the
 * PassbackController. Banners load offscreen and reach the caller as an Ad whose AdViewRepresenter
 * attaches, pauses, resumes and destroys the banner view.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class AppNexusAdapter extends AdAdapter {

    private static final String TAG = "AppNexusAdapter";

    /**
     * Lifecycle of a tracked interstitial: Loading while its request is in flight, Loaded once
     * cached and waiting to be opened, Shown after show() has been called.
     */
    private enum AdStatus {
        Loading,
        Loaded,
        Shown
    }

    /**
     * Map entry holding the SDK view, its state and the passback item that produced it. The code
     * replaces whole entries with put rather than changing fields in place.
     */
    private static class AdInfo {

        InterstitialAdView adView;
        AdStatus status;
        PassbackItem passbackItem;

        AdInfo(InterstitialAdView adView, AdStatus status, PassbackItem passbackItem) {
            this.adView = adView;
            this.status = status;
            this.passbackItem = passbackItem;
        }
    }

    /**
     * Keyed by original placement, so open and cache share one slot per placement. The
     * existing-entry checks skip null or empty keys, yet requests for such keys are still stored
     * under them.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<String, AdInfo>();

    /**
     * Turns on HTTPS for the AppNexus SDK as a global setting when the adapter is built, before
     * any request it makes.
     */
    AppNexusAdapter() {
        SDKSettings.useHttps(true);
    }

    /**
     * Dropping the entry makes the next open or cache for this placement start a fresh request
     * instead of hitting the existing-entry branches.
     */
    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, final PassbackController passbackController) {

        // Re-posts the same call to the main thread and returns, so the map checks, view creation
        // and listener setup below run there.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // An existing entry short-circuits the call: Loaded shows the cached ad, Loading reports
        // requested-too-soon, and Shown returns with no callback at all.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            final AdInfo info = interstitialAdMap.get(originalPlacement);

            if (info != null) {
                if (info.status == AdStatus.Loaded) {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    info.adView.show();
                    // The entry becomes Shown and now holds the current item.
                    // hasCachedInterstitial then returns false, and a repeated open returns
                    // silently until the entry is removed.
                    interstitialAdMap.put(originalPlacement, new AdInfo(info.adView, AdStatus.Shown, currentItem));
                } else if (info.status == AdStatus.Loading) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                }
                return;
            }
        }

        // No usable entry, so a fresh request starts. It is registered as Loading first, so a
        // second open or cache during the load is turned away.
        final InterstitialAdView adView = new InterstitialAdView(activity);
        interstitialAdMap.put(originalPlacement, new AdInfo(adView, AdStatus.Loading, currentItem));

        adView.setPlacementID(placement);

        adView.setAdListener(new AdListener() {

            // On the open path the ad is shown as soon as it loads: the ready callback fires, the
            // entry is marked Shown, and only then is show() called.
            @Override
            public void onAdLoaded(AdView adView) {

                // execute delegate
                AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);

                // update ad info
                InterstitialAdView interstitialAdView = (InterstitialAdView) adView;
                interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAdView, AdStatus.Shown, currentItem));
                interstitialAdView.show();
            }

            // Moves on to the next passback item for this placement, then forgets the failed
            // entry.
            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {

                VPLog.cp(TAG, "App Nexus Request is failed : " + resultCode);
                AdAdapter.openInterstitialNext(activity, originalPlacement, passbackController);

                // clean up ad info
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdExpanded(AdView adView) {
            }

            @Override
            public void onAdCollapsed(AdView adView) {
            }

            // A click ends tracking for this placement, so the next open for it requests a new ad.
            @Override
            public void onAdClicked(AdView adView) {

                // clean up ad info
                cleanUp(originalPlacement);
            }
        });

        // Starts the request; its outcome arrives only through the listener set above.
        adView.loadAdOffscreen();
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

        final ElbeLor elbeLor = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener vpListener = elbeLor.getListener();
        String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // if interstitial ad is already cached, callback failed and return
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            // The check matches an entry in any state, so an in-flight or already shown
            // interstitial for this placement also yields CachedInterstitialExists.
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        }

        final InterstitialAdView adView = new InterstitialAdView(context);
        // Registered as Loading before the request, so openInterstitial answers requested-too-soon
        // until onAdLoaded switches the entry to Loaded.
        interstitialAdMap.put(originalPlacement, new AdInfo(adView, AdStatus.Loading, currentItem));

        adView.setPlacementID(placement);

        adView.setAdListener(new AdListener() {

            // Order matters here. The adapter is pushed to the selector, and the entry is marked
            // Loaded with a fresh cache timestamp, before the cached callback fires. A handler
            // that reacts to that callback therefore finds the Loaded entry.
            public void onAdLoaded(AdView adView) {

                // push adapter to wait for readyToCache callback
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, AppNexusAdapter.this);

                InterstitialAdView interstitialAdView = (InterstitialAdView) adView;

                currentItem.setCacheTimestamp(System.currentTimeMillis());
                interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAdView, AdStatus.Loaded, currentItem));

                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {

                VPLog.cp(TAG, "App Nexus Request is failed : " + resultCode);
                AdAdapter.cacheInterstitialNext(context, originalPlacement, passbackController);

                // clean up ad info
                cleanUp(originalPlacement);
            }

            public void onAdExpanded(AdView adView) {
            }

            public void onAdCollapsed(AdView adView) {
            }

            // A click on the cached interstitial is reported to the app listener as a close. Any
            // exception the listener throws is swallowed, so the entry is still removed.
            public void onAdClicked(AdView adView) {

                if (vpListener != null) {
                    try {
                        vpListener.onClosedInterstitial(elbeLor, originalPlacement);
                    } catch (Exception e) {
                    }
                }

                // clean up ad info
                cleanUp(originalPlacement);
            }
        });

        adView.loadAdOffscreen();
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {

        // True only for a Loaded entry whose passback item still reports a valid cache; Loading
        // and Shown entries give false.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo info = interstitialAdMap.get(originalPlacement);
            if ((info.status == AdStatus.Loaded) && (info.passbackItem.isValidCache())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        PassbackItem passbackItem = null;
        // Returns the stored item whatever the entry's state, or null when there is no entry.
        AdInfo info = interstitialAdMap.get(originalPlacement);

        if (info != null) {
            passbackItem = info.passbackItem;
        }

        return passbackItem;
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {

        interstitialAdMap.remove(originalPlacement);
    }

    /**
     * This adapter offers no backup caching; it returns false without making any request.
     */
    @Override
    public boolean cacheBackupAds(Context context, String placement, PassbackController controller) {
        return false;
    }

    @Override
    public void requestAd(final AdRequestOptions options, final PassbackItem currentItem, final AdFlowListener listener) {

        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, listener);
            }
        });
    }

    private void requestAdUiThread(final AdRequestOptions options, final PassbackItem passbackItem, final AdFlowListener listener) {

        final BannerAdView bannerAdView = new BannerAdView(options.getContext());
        // The Ad carries the caller's requested placement and dimension, while the view is
        // configured from the passback item's network placement and size.
        final Ad appnexusAd = new Ad(options.getPlacement(), options.getDimension());

        bannerAdView.setPlacementID(passbackItem.getPlacement());
        bannerAdView.setAdSize(passbackItem.getAdDimension().getPlacementWidth(), passbackItem.getAdDimension().getPlacementHeight());
        // An interval of 0 keeps the banner from reloading on its own after its first result.
        bannerAdView.setAutoRefreshInterval(0);
        // Lets a public service ad count as a fill when no paid ad is returned.
        bannerAdView.setShouldServePSAs(true);
        bannerAdView.setResizeAdToFitContainer(true);
        bannerAdView.setOpensNativeBrowser(true);

        bannerAdView.setAdListener(new AdListener() {

            // Limits the flow listener to one result: the first load or failure wins, and later
            // loads are ignored.
            private boolean resultReported = false;

            @Override
            public void onAdLoaded(AdView adView) {
                if (!resultReported) {
                    VPLog.cp(TAG, "App Nexus Request is filled");
                    ArrayList<Ad> ads = new ArrayList<Ad>();
                    ads.add(appnexusAd);
                    listener.fromUiThread().filled(ads);
                    resultReported = true;
                }
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                if (!resultReported) {
                    VPLog.cp(TAG, "App Nexus Request is failed : " + resultCode);
                    listener.fromUiThread().noAd();
                }
                // Set even when resultReported is already true, so nothing reaches the listener
                // after a failure.
                resultReported = true;
            }

            @Override
            public void onAdExpanded(AdView adView) {
            }

            @Override
            public void onAdCollapsed(AdView adView) {
            }

            @Override
            public void onAdClicked(AdView adView) {
            }
        });

        appnexusAd.setAdViewRepresenter(new AdViewRepresenter() {

            // Held weakly so the representer does not keep the banner alive. Each method checks
            // for a collected view and then does nothing, and the sizes report 0.
            private WeakReference<BannerAdView> viewRef = new WeakReference<>(bannerAdView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parent, VPAdView.Listener listener) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                // Attaches the banner only when needed: a view already in this parent is left
                // alone, one in another parent is moved, and a detached one is added centered.
                if (viewRef != null && viewRef.get() != null) {
                    if (viewRef.get().getParent() != null) {
                        if (viewRef.get().getParent() != parent) {
                            ((ViewGroup) viewRef.get().getParent()).removeView(viewRef.get());
                            parent.addView(viewRef.get(), layoutParams);
                        }
                    } else {
                        parent.addView(viewRef.get(), layoutParams);
                    }
                }

                // onLoaded fires even when the view was collected and nothing was attached.
                this.listener = listener;

                if (this.listener != null) {
                    this.listener.onLoaded();
                }
            }

            @Override
            public void resume() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().activityOnResume();
                }
            }

            @Override
            public void pause() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().activityOnPause();
                }
            }

            @Override
            public void destroy() {
                // Passes the activity destroy on to the banner, then tells the hosting view it
                // closed; the close is reported even when the banner is gone.
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().activityOnDestroy();
                }

                if (this.listener != null) {
                    this.listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                int width = 0;

                if (viewRef != null && viewRef.get() != null) {
                    width = viewRef.get().getAdWidth();
                }

                return width;
            }

            @Override
            public int getHeight() {
                int height = 0;

                if (viewRef != null && viewRef.get() != null) {
                    height = viewRef.get().getAdHeight();
                }

                return height;
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        });

        // The view stays offscreen until addViewToParent attaches it; the result reaches the
        // listener set above.
        bannerAdView.loadAdOffscreen();
    }

    @Override
    public String getName() {
        return "appnexus";
    }
}
