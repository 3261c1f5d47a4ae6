/*
 * Connects the SDK's passback ad flow to Google Mobile Ads interstitials and banners. Each
 * interstitial request, whether shown as soon as it loads or cached for later, is kept in a map
 * keyed by original placement together with its passback item. The entry is removed on close or
 * load failure, and a failure hands the same passback controller to the next adapter. Banner
 * requests build an AdView sized from the item and report a fill or no-ad to the flow listener.
 * The view is wrapped in a representer that the host view drives to attach, pause, resume and
 * destroy it, and a list of weakly held contexts limits each context to one banner. Interstitials
 * and banners build their requests through one shared builder that adds gender, birthday and the
 * child-directed flag.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GoogleAdXAdapter extends AdAdapter {

    /**
     * Pairs a Google interstitial with the passback item it was requested for, so that load state,
     * cache validity and the item can all be looked up later by original placement.
     */
    private static class AdInfo {
        InterstitialAd interstitialAd;
        PassbackItem passbackItem;

        AdInfo(InterstitialAd interstitialAd, PassbackItem passbackItem) {
            this.interstitialAd = interstitialAd;
            this.passbackItem = passbackItem;
        }
    }

    /**
     * Keyed by original placement, so there is at most one interstitial per placement at a time,
     * whether loading, loaded or on screen; entries leave through cleanUp or
     * removeCachedInterstitial.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<String, AdInfo>();
    /**
     * Weak references, so holding a banner slot for an activity does not keep that activity alive.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<WeakReference<Context>>();

    @Override
    public String getName() {
        // Also passed to the closed-interstitial callback to identify which adapter showed the ad.
        return "adx";
    }

    /**
     * Dropping the entry lets the next open or cache call for this placement build a fresh ad
     * instead of taking the existing-entry branches.
     */
    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem,
                                 final PassbackController passbackController) {
        // Re-posts the whole call to the main thread and returns, so the rest of the method runs
        // there, where the Google ad objects are created.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // An existing entry is reused rather than requested again. A loaded ad is shown now, and a
        // load still in progress or an ad on screen is reported as requested too soon. Either way
        // no new request is made.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo != null) {
                if (adInfo.interstitialAd.isLoaded()) {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    adInfo.interstitialAd.show();
                } else {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                }
                return;
            }
        }

        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        // Stored before loading starts, so a second open for this placement while this load runs
        // is answered with requested-too-soon.
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));

        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The host may cancel while the ad is loading; the loaded ad is then not shown and
                // the failure callback is sent instead.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                } else {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onAdClosed() {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The same controller is passed on, so the next passback item in its list is
                // tried; the entry is dropped so that a later request starts fresh.
                AdAdapter.openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }
        });

        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);
        try {
            interstitialAd.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            SdkUtils.runDelayedOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AdAdapter.openInterstitialNext(activity, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }
            }, 0);
        }
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem,
                                  final PassbackController passbackController) {
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // Unlike opening, caching never reuses an entry: any entry for the placement, whether
        // loaded or still loading, rejects the request.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        }

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));

        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Records on the item the moment the ad finished loading, before the adapter is
                // registered as holding a cached interstitial and the host is told.
                currentItem.setCacheTimestamp(System.currentTimeMillis());
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, GoogleAdXAdapter.this);
                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

            @Override
            public void onAdOpened() {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onAdClosed() {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Passes the same controller on, so the next passback item is tried for caching.
                AdAdapter.cacheInterstitialNext(context, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }
        });

        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);
        try {
            interstitialAd.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            SdkUtils.runDelayedOnMainThread(new Runnable() {
                @Override
                public void run() {
                    AdAdapter.cacheInterstitialNext(context, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }
            }, 0);
        }
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {
        // True only when an entry exists, its ad has finished loading and its passback item
        // reports a valid cache; an empty placement or an ad still loading gives false.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo.interstitialAd.isLoaded() && adInfo.passbackItem.isValidCache()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        // Only the original placement is used as the key; returns null when there is no entry.
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        return (adInfo != null)? adInfo.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public boolean cacheBackupAds(Context context, String originalPlacement, PassbackController passbackController) {
        // This adapter keeps no backup ads and always answers false.
        return false;
    }

    // Tracks contexts that already hold a banner, so only one banner is requested per context.
    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<Context>(context));
    }

    private boolean existsHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            // Identity comparison; a cleared reference yields null and never matches a live
            // context.
            if (ref.get() == context) {
                return true;
            }
        }

        return false;
    }

    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context) {
                // Stopping right after the removal avoids iterating further over a list that has
                // just changed.
                bannerContextList.remove(ref);
                break;
            }
        }
    }

    @Override
    public void requestAd(final AdRequestOptions options, final PassbackItem currentItem, final AdFlowListener adFlowListener) {
        // Always posts, even from the main thread, so the banner work and the listener calls
        // happen on a later main-thread turn.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    private AdRequest.Builder getDefaultAdRequestBuilder(PassbackItem currentItem) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        Map userInfo = ElbeLor.getUserInfo();
        // With no user info, only the child-directed flag is set; a gender other than M or F in
        // either case becomes unknown.
        if (userInfo != null) {
            final String userGender = (String) userInfo.get("gender");
            if (StringUtils.isSameIgnoreCase(userGender, "M")) {
                adRequestBuilder.setGender(AdRequest.GENDER_MALE);
            } else if (StringUtils.isSameIgnoreCase(userGender, "F")) {
                adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
            } else {
                adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
            }
            final String userBirth = (String) userInfo.get("birth");
            if (StringUtils.isNotEmpty(userBirth)) {
                // Example: "19850312" gives year 1985, month 3, day 12; the greedy year group
                // leaves exactly the last four digits for month and day. Any non-digit makes the
                // match fail, and no birthday is set.
                if (userBirth.length() >= 6) {
                    // Birth date as year digits followed by two-digit month and day
                    Pattern p = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})");
                    Matcher m = p.matcher(userBirth);
                    if (m.matches()) {
                        int birthYear = Integer.parseInt(m.group(1));
                        int birthMonth = Integer.parseInt(m.group(2));
                        int birthDay = Integer.parseInt(m.group(3));
                        // GregorianCalendar months are zero-based
                        adRequestBuilder.setBirthday(new GregorianCalendar(birthYear, birthMonth - 1, birthDay).getTime());
                    }
                }
            }
        }
        adRequestBuilder.tagForChildDirectedTreatment(currentItem.isChildrenDirected());
        return adRequestBuilder;
    }

    private void requestAdUiThread(final AdRequestOptions options, final PassbackItem currentItem, final AdFlowListener adFlowListener) {
        // A context already holding a banner gets no ad. Otherwise it is claimed before loading
        // and released again on close, load failure, load exception or destroy.
        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
            return;
        }
        addHoldedBannerContext(options.getContext());

        AdSize adUnitSize;
        // Four standard sizes map to Google constants, for example 320x50 to BANNER; any other
        // pair, such as 468x60, becomes a custom AdSize with that width and height.
        if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 50) {
            adUnitSize = AdSize.BANNER;
        } else if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 100) {
            adUnitSize = AdSize.LARGE_BANNER;
        } else if (currentItem.getEffectiveWidth() == 300 && currentItem.getEffectiveHeight() == 250) {
            adUnitSize = AdSize.MEDIUM_RECTANGLE;
        } else if (currentItem.getEffectiveWidth() == 728 && currentItem.getEffectiveHeight() == 90) {
            adUnitSize = AdSize.LEADERBOARD;
        } else {
            adUnitSize = new AdSize(currentItem.getEffectiveWidth(), currentItem.getEffectiveHeight());
        }

        // The Ad given to the flow listener takes the request options' placement and dimension,
        // while the Google unit id comes from the passback item's placement.
        final Ad googleAd = new Ad(options.getPlacement(), options.getDimension());
        final AdView adView = new AdView(options.getContext());

        adView.setAdSize(adUnitSize);
        adView.setAdUnitId(currentItem.getPlacement());

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ArrayList<Ad> adList = new ArrayList<Ad>();
                adList.add(googleAd);
                // A single-element list reports the fill; the view itself reaches the host through
                // the representer set below.
                adFlowListener.fromUiThread().filled(adList);
            }

            @Override
            public void onAdClosed() {
                removeHoldedBannerContext(options.getContext());
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
            }
        });

        googleAd.setAdViewRepresenter(new AdViewRepresenter() {
            // Held weakly, so the representer does not keep the view alive; every method checks
            // for null and does nothing, or returns zero, once the view is gone.
            private WeakReference<AdView> viewRef = new WeakReference<AdView>(adView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parent, VPAdView.Listener listener) {
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER);
                if (viewRef.get() != null) {
                    parent.addView(viewRef.get(), layoutParams);
                }
                // Kept so that destroy can report the close; onLoaded is sent once the view has
                // been attached.
                this.listener = listener;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    viewRef.get().resume();
                }
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().pause();
                }
            }

            @Override
            public void destroy() {
                if (viewRef.get() != null) {
                    // Releases the context claim before destroying the view, so a new banner can
                    // be requested for that context.
                    removeHoldedBannerContext(viewRef.get().getContext());
                    viewRef.get().destroy();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                if (viewRef.get() != null) {
                    // Reports the requested ad size rather than the measured size of the view.
                    return viewRef.get().getAdSize().getWidth();
                }
                return 0;
            }

            @Override
            public int getHeight() {
                if (viewRef.get() != null) {
                    return viewRef.get().getAdSize().getHeight();
                }
                return 0;
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        });

        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);
        try {
            adView.loadAd(adRequestBuilder.build());
        } catch (Exception e) {
            SdkUtils.runDelayedOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Same outcome as a load failure: the context is freed and no ad is reported.
                    removeHoldedBannerContext(options.getContext());
                    adFlowListener.fromUiThread().noAd();
                }
            }, 0);
        }
    }

}
