package com.elbelor.sdk;

import android.app.Activity;

import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.ElbeLor.ElbeLorListener;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;

/**
 * Passes interstitial events from the adapters to the app's ElbeLorListener. Every callback is
 * posted to the main thread and run as a SafeRunnable, so a listener that throws cannot break the
 * ad flow. The listener is looked up when the callback runs, and a missing one is skipped.
 */
public class AdManager {

    private static final String TAG = "AdManager";

    private static AdManager instance;

    private interface ListenerCall {
        void call(ElbeLor elbeLor, ElbeLorListener listener);
    }

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private void postToListener(final ListenerCall listenerCall) {
        SdkUtils.runOnMainThread(new SafeRunnable() {
            @Override
            public void runInternal() {
                ElbeLor elbeLor = ElbeLor.getInstance();
                ElbeLorListener listener = (elbeLor != null) ? elbeLor.getListener() : null;
                if (listener == null) {
                    VPLog.d(TAG, "No ElbeLor listener is set; callback skipped");
                    return;
                }
                listenerCall.call(elbeLor, listener);
            }
        });
    }

    public void executeCallbackToCachedInterstitial(final String placement) {
        VPLog.cp(TAG, "Cached interstitial: " + placement);
        postToListener(new ListenerCall() {
            @Override
            public void call(ElbeLor elbeLor, ElbeLorListener listener) {
                listener.onCachedInterstitial(elbeLor, placement);
            }
        });
    }

    public void executeCallbackFailedToCacheInterstitial(final String placement, final ErrorCode code) {
        VPLog.cp(TAG, "Failed to cache interstitial: " + placement + " (" + code + ")");
        postToListener(new ListenerCall() {
            @Override
            public void call(ElbeLor elbeLor, ElbeLorListener listener) {
                listener.onFailedToCacheInterstitial(elbeLor, placement, code.getErrorMessage());
            }
        });
    }

    public void executeCallbackReadyToOpenInterstitial(final String placement) {
        VPLog.cp(TAG, "Ready to open interstitial: " + placement);
        postToListener(new ListenerCall() {
            @Override
            public void call(ElbeLor elbeLor, ElbeLorListener listener) {
                listener.onReadyToOpenInterstitial(elbeLor, placement);
            }
        });
    }

    public void executeCallbackFailedToOpenInterstitial(Activity activity, final String placement, final ErrorCode code) {
        VPLog.cp(TAG, "Failed to open interstitial: " + placement + " (" + code + ")");
        postToListener(new ListenerCall() {
            @Override
            public void call(ElbeLor elbeLor, ElbeLorListener listener) {
                listener.onFailedToOpenInterstitial(elbeLor, placement, code.getErrorMessage());
            }
        });
    }

    public void executeCallbackClosedInterstitial(final String placement, String adapterName) {
        VPLog.cp(TAG, "Closed interstitial: " + placement + " (" + adapterName + ")");
        postToListener(new ListenerCall() {
            @Override
            public void call(ElbeLor elbeLor, ElbeLorListener listener) {
                listener.onClosedInterstitial(elbeLor, placement);
            }
        });
    }

    /**
     * ElbeLorListener has no callback for this event, so it is only logged.
     */
    public void executeCallbackOpenedInterstitial(String placement) {
        VPLog.cp(TAG, "Opened interstitial: " + placement);
    }

    /**
     * An open is cancelled once the activity it was meant for is finishing or destroyed, since the
     * ad could no longer be shown over it.
     */
    public boolean isInterstitialCancelled(Activity activity, String placement) {
        if (activity == null || SdkUtils.isActivityFinishing(activity)) {
            VPLog.d(TAG, "Interstitial open cancelled: " + placement);
            return true;
        }
        return false;
    }
}
