/*
 * Drives one ad request through a chain of passback items. Every adapter in the chain reports into
 * one shared AdFlowListener. A fill is delivered, extra passbacks and backup ads are queued, and a
 * no-fill asks the next queued passback. When the queue runs dry, any collected backup ads are
 * delivered. With no backup ads, the request's AdListener gets adNotFound on the main thread.
 * Delivery marks each ad as checked and caches its assets before or after the callback, as the
 * request options choose.
 */
package com.elbelor.sdk.ad;

import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.SafeRunnable;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class AdFlowController {
    
    /**
     * Pending passbacks, used first in, first out by tryNextPassback; adapters append to this list
     * through addPassbacks.
     */
    private ArrayList<PassbackItem> passbacks = new ArrayList<PassbackItem>();
    private ArrayList<Ad> backupAds = new ArrayList<Ad>();
    private AdFlowListener adFlowListener;
    
    private AdRequestOptions options;
    
    /**
     * The listener is built here, so the first adapter and every later passback report into the
     * same two queues.
     */
    public AdFlowController(AdRequestOptions options) {
        this.options = options;
        initListener();
    }
    
    public void requestAd(AdAdapter adapter, PassbackItem passbackItem) {
        adapter.requestAd(options, passbackItem, adFlowListener);
    }
    
    private void initListener() {
        adFlowListener = new AdFlowListener() {
            
            @Override
            public void filled(ArrayList<Ad> adList) {
                cacheAndReturnAdList(adList);
            }

            @Override
            public void noAd() {
                tryNextPassback();
            }

            @Override
            public void addPassbacks(ArrayList<PassbackItem> passbackItemList) {
                passbacks.addAll(passbackItemList);
            }

            @Override
            public void addBackupAds(ArrayList<Ad> backupAdList) {
                backupAds.addAll(backupAdList);
            }
            
        };
    }
    
    private void tryNextPassback() {
        if (passbacks.size() > 0) {
            // Removing the item before requesting means each passback is tried only once; a
            // no-fill from it comes back here and takes the following item.
            PassbackItem passbackItem = passbacks.remove(0);
            passbackItem.getAdAdapter().requestAd(options, passbackItem, adFlowListener);
        } else {
            handleBackupAdOrNoAd();
        }
    }
    
    private void handleBackupAdOrNoAd() {
        final AdListener listener = options.getListener();
        final boolean hasBackupAd = backupAds.size() > 0;
        if (hasBackupAd) {
            cacheAndReturnAdList(backupAds);
        } else {
            SdkUtils.runOnMainThread(new SafeRunnable() {
                @Override
                public void runInternal() {
                    listener.adNotFound();
                }
            });
        }
    }
    
    /**
     * With callbackBeforeCachingAssets false, caching is called before adPrepared is posted to the
     * main thread; with it true, caching is called after posting, so the app may hear of the ads
     * before their assets are cached.
     */
    private void cacheAndReturnAdList(final ArrayList<Ad> adList) {
        final boolean callbackBeforeCachingAssets = options.isCallbackBeforeCachingAssets();
        final AdListener listener = options.getListener();
        final String placement = options.getPlacement();
        
        for (Ad ad: adList) {
            ad.setValidChecked(true);
        }
        
        if (!callbackBeforeCachingAssets) {
            Impression.cacheAssets(options.getContext(), adList);
        }

        SdkUtils.runOnMainThread(new SafeRunnable() {
            @Override
            public void runInternal() {
                listener.adPrepared(new AdContainer(placement, adList));
            }
        });

        if (callbackBeforeCachingAssets) {
            Impression.cacheAssets(options.getContext(), adList);
        }
    }
    
    

}
