/*
 * Defines the four callbacks an adapter uses to report a request's outcome: filled, no ad, extra
 * passbacks and backup ads. Each listener also holds a UiProxy that reposts each callback onto a
 * worker thread through SdkUtils.runOnWorkerThread, so a caller on the UI thread can report
 * without the flow's work running there.
 */
package com.elbelor.sdk.ad;

import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;

public abstract class AdFlowListener {
    
    private final UiProxy uiProxy = new UiProxy();
    
    /**
     * Returns the same proxy on every call; the proxy is bound to this listener, so forwarded
     * calls reach this instance's implementations.
     */
    public UiProxy fromUiThread() {
        return uiProxy;
    }
    
    public abstract void filled(ArrayList<Ad> adList);
    public abstract void noAd();
    public abstract void addPassbacks(ArrayList<PassbackItem> passbackItemList);
    public abstract void addBackupAds(ArrayList<Ad> backupAdList);

    /*
     * Forwards each callback to a worker thread.
     */
    public class UiProxy {
        /**
         * The list reference is captured and read when the worker runs, not when this method is
         * called.
         */
        public void filled(final ArrayList<Ad> adList) {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.filled(adList);
                }
            });
        }

        public void noAd() {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.noAd();
                }
            });
        }

        public void addPassbacks(final ArrayList<PassbackItem> passbackItems) {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.addPassbacks(passbackItems);
                }
            });
        }

        public void addBackupAds(final ArrayList<Ad> backupAdList) {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.addBackupAds(backupAdList);
                }
            });
        }
    }
    
}
