/*
 * Connects the SDK's ad flow to Facebook Audience Network for interstitials and for banners 50 or
 * 250 high. Interstitials are held in a map keyed by original placement. Each entry has no status
 * field, so readiness is read from the ad's isAdLoaded(). Entries are dropped on dismissal, on an
 * error or on explicit removal, and errors pass control to the next passback item through the
 * PassbackController. Banners are limited to one per Context, tracked with weak references that
 * are added when a request starts and released on an error or when the representer is destroyed.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook Audience Network Adapter
 */

class FacebookAudienceNetworkAdapter extends AdAdapter {

    /**
     * Pairs the SDK interstitial with the passback item that requested it; readiness is asked of
     * the ad itself.
     */
    private static class AdInfo {

        InterstitialAd interstitialAd;
        PassbackItem passbackItem;

        AdInfo(InterstitialAd interstitialAd, PassbackItem passbackItem) {
            this.interstitialAd = interstitialAd;
            this.passbackItem = passbackItem;
        }

    }

    private Map<String, AdInfo> interstitialAdMap = new HashMap<String, AdInfo>();
    /**
     * Contexts whose banner is in flight or on screen. Weak references let a finished Activity be
     * collected, and matching is by identity.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<WeakReference<Context>>();

    private void cleanUp(String originalPlacement) {

        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, final PassbackController passbackController) {

        // Main-thread hop done with a Handler on the main Looper: a thread with no Looper, or with
        // another Looper, re-posts the call and returns.
        Looper looper = Looper.myLooper();
        if (looper == null || !looper.equals(Looper.getMainLooper())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        final String originalPlacement = currentItem.getOriginalPlacement();

        // An existing entry, left by a cache or an earlier open, is shown if the SDK reports it
        // loaded. Otherwise the open is refused as requested-too-soon, and no new request is made.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo info = interstitialAdMap.get(originalPlacement);

            if (info != null) {
                if (info.interstitialAd.isAdLoaded()) {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    info.interstitialAd.show();
                } else {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                }
                return;
            }
        }

        String placement = currentItem.getPlacement();
        final InterstitialAd facebookAd = new InterstitialAd(activity, placement);

        // Stored before loading, so a second open or cache for this placement during the load is
        // turned away.
        interstitialAdMap.put(originalPlacement, new AdInfo(facebookAd, currentItem));

        facebookAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The close callback names this adapter, then the entry is removed, which ends
                // tracking for the placement.
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Falls through to the next passback item, then drops the failed entry.
                openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The app may have cancelled while the ad loaded. In that case failure is reported
                // instead of showing the ad, and the entry is kept, so a later open for this
                // placement takes the existing-entry branch.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                } else { // execute delegate
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    facebookAd.show();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        facebookAd.loadAd();
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, final PassbackController passbackController) {

        Looper looper = Looper.myLooper();
        if (looper == null || !looper.equals(Looper.getMainLooper())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // if interstitial ad is already cached, callback failed and return
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            // Any entry blocks caching, including one still loading or one created by
            // openInterstitial.
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        }

        final InterstitialAd facebookAd = new InterstitialAd(context, placement);
        interstitialAdMap.put(originalPlacement, new AdInfo(facebookAd, currentItem));

        facebookAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                cacheInterstitialNext(context, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // The map entry needs no update on load. The cache timestamp goes on the shared
                // passback item before the adapter is pushed and the cached callback fires, so a
                // handler reacting to that callback sees it.
                currentItem.setCacheTimestamp(System.currentTimeMillis());

                // push adapter to wait for readyToCache callback
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, FacebookAudienceNetworkAdapter.this);

                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        facebookAd.loadAd();
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {

        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo info = interstitialAdMap.get(originalPlacement);

            // Ready only when the SDK holds a loaded ad and the passback item still reports a
            // valid cache.
            if (info.interstitialAd.isAdLoaded() && info.passbackItem.isValidCache()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        PassbackItem passbackItem = null;
        // Returns the stored item whether or not its ad has loaded; null when no entry exists.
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
     * Tracks contexts that currently hold a banner, so that only one banner is requested per context.
     */
    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<Context>(context));
    }

    /**
     * Compares by reference, so only the same Context object counts as holding a banner.
     */
    private boolean existsHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first matching reference and stops at once. Breaking right after remove
     * also keeps the for-each loop from continuing over the changed list.
     */
    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context) {
                bannerContextList.remove(ref);
                break;
            }
        }
    }

    @Override
    public void requestAd(final AdRequestOptions options, final PassbackItem currentItem, final AdFlowListener adFlowListener) {

        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    private void requestAdUiThread(final AdRequestOptions options, final PassbackItem item, final AdFlowListener adFlowListener) {

        // A context that already holds a banner gets noAd without a request.
        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
            return;
        }

        // Claimed before the size check, so the branch for an unsupported size below must release
        // it again.
        addHoldedBannerContext(options.getContext());

        AdSize size;

        // Only two dimensions map to an SDK size, BANNER to a height of 50 and MEDIUM_RECTANGLE to
        // 250; any other is answered with noAd.
        if (options.getDimension().equals(AdDimension.BANNER)) {
            size = AdSize.BANNER_HEIGHT_50;
        } else if (options.getDimension().equals(AdDimension.MEDIUM_RECTANGLE)) {
            size = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            removeHoldedBannerContext(options.getContext());
            adFlowListener.fromUiThread().noAd();
            return;
        }

        final com.elbelor.sdk.ad.Ad facebookAd = new com.elbelor.sdk.ad.Ad(options.getPlacement(), options.getDimension());
        String placement = item.getPlacement();
        final AdView adView = new AdView(options.getContext(), placement, size);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

                // Failure frees the context, so a later request on it can go ahead.
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
            }

            // A successful load keeps the context claim; the representer's destroy is what
            // releases it.
            @Override
            public void onAdLoaded(Ad ad) {
                ArrayList<com.elbelor.sdk.ad.Ad> ads = new ArrayList<>();
                ads.add(facebookAd);
                adFlowListener.fromUiThread().filled(ads);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        // Final copy of size for the representer. Width and height come from this fixed SDK size
        // rather than from the view, so they stay available after the view is collected.
        final AdSize adSize = size;
        facebookAd.setAdViewRepresenter(new AdViewRepresenter() {
            private WeakReference<AdView> viewRef = new WeakReference<>(adView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parent, VPAdView.Listener listener) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                if (viewRef != null && viewRef.get() != null) {
                    parent.addView(viewRef.get(), layoutParams);
                }

                // onLoaded is signalled even when the view was collected and nothing was added.
                this.listener = listener;

                if (this.listener != null) {
                    this.listener.onLoaded();
                }
            }

            // Pause and resume are not passed on to the banner.
            @Override
            public void resume() {

            }

            @Override
            public void pause() {

            }

            @Override
            public void destroy() {
                // Releases the context claim through the view's own context, then destroys the
                // view and notifies the hosting view. When the view is already gone, only the
                // close callback runs.
                if (viewRef != null && viewRef.get() != null) {
                    removeHoldedBannerContext(viewRef.get().getContext());
                    viewRef.get().destroy();
                }

                if (this.listener != null) {
                    this.listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                return adSize.getWidth();
            }

            @Override
            public int getHeight() {
                return adSize.getHeight();
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        });

        adView.loadAd();
    }

    /**
     * Backup caching is not offered; returns false without a request.
     */
    @Override
    public boolean cacheBackupAds(Context context, String placement, PassbackController controller) {
        return false;
    }

    @Override
    public String getName() {
        return "facebook";
    }

}
