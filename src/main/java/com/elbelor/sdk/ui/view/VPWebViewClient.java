/*
 * A WebViewClient that, once a page finishes loading, drives the page's mraidbridge JavaScript
 * object. It sends state "loading", then placement and size properties, then supported features,
 * then state "default", and finally a ready event delayed by 100 ms. Each message is built as JSON
 * and injected through a javascript: URL. WebView and Context are held weakly, and calls are
 * skipped when the WebView has been collected or the activity is finishing.
 */
package com.elbelor.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.system.ScreenInfo;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class VPWebViewClient extends WebViewClient {
    private static final String TAG = VPWebViewClient.class.getSimpleName();

    private final WeakReference<WebView> webViewRef;
    private final WeakReference<Context> contextRef;

    VPWebViewClient(WebView webView, Context context) {
        super();
        webViewRef = new WeakReference<>(webView);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        VPLog.v(TAG, "onPageFinished");
        // The bridge must see "loading", the properties and "default" before ready, which is why
        // the ready call is delayed while the others run at once.
        fireChangedEventState("loading");
        fireChangedEventWithDefaultProps();
        fireChangedEventWithSupports();
        fireChangedEventState("default");
        fireReadyEvent();
    }

    private void fireChangedEvent(JSONObject json) {
        // The "window.mraidbridge &&" guard makes the call do nothing on pages that define no
        // bridge; the JSON is inserted as an object literal.
        String jsUrl = String.format("window.mraidbridge && window.mraidbridge.fireChangeEvent(%s)", json.toString());
        callJavascript(jsUrl);
    }

    void fireChangedEventState(String state) {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
        } catch (JSONException e) {
            VPExceptionHandler.report(e);
            return;
        }
        fireChangedEvent(json);
    }

    private void fireChangedEventWithDefaultProps() {
        JSONObject json = new JSONObject();
        try {
            // maxSize is taken from the screen size and screenSize from the display size, both
            // converted to dip-based JSON by ScreenInfo.
            json.put("placementType", "interstitial")
                    .put("viewable", true)
                    .put("maxSize", ScreenInfo.toJsonObjectDipWithSize(ScreenInfo.getScreenSize(contextRef.get())))
                    .put("screenSize", ScreenInfo.toJsonObjectDipWithSize(ScreenInfo.getDisplaySize(contextRef.get())));
        } catch (JSONException e) {
            VPExceptionHandler.report(e);
            return;
        }
        fireChangedEvent(json);
    }

    private void fireChangedEventWithSupports() {

        JSONObject json = new JSONObject();
        try {
            JSONObject supports = new JSONObject();
            // These flags tell the creative which features it may use, for example inline video
            // but not SMS or calendar.
            supports.put("sms", false)
                    .put("calendar", false)
                    .put("storePicture", false)
                    .put("inlineVideo", true)
                    .put("blockCampaign", true)
                    .put("floatVideo", true);

            json.put("supports", supports);
        } catch (JSONException e) {
            VPExceptionHandler.report(e);
            return;
        }

        fireChangedEvent(json);
    }

    private void fireReadyEvent() {
        String js = "window.mraidbridge && window.mraidbridge.fireReadyEvent()";
        callJavascript( js, 100);
    }

    void callJavascript(final String js) {
        VPLog.v(TAG, "javascript:" + js);
        // The Runnable runs at once on the calling thread instead of being posted, so callers must
        // already be on the WebView's thread, as onPageFinished is.
        new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                // A null Context fails the instanceof check, so only a finishing Activity stops
                // the call here.
                if (context instanceof Activity && SdkUtils.isActivityFinishing((Activity)context)) {
                    return;
                }
                try {
                    WebView webView = webViewRef.get();
                    if (webView != null) {
                        webView.loadUrl(String.format("javascript:%s", js));
                    }
                } catch (Exception e) {
                    VPExceptionHandler.report(e);
                }
            }
        }.run();
    }

    private void callJavascript(final String js, long delay) {
        VPLog.v(TAG, "javascript:" + js);
        // Both references are read again when the Runnable runs, because they may have been
        // cleared during the delay.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Context context = contextRef.get();
                if (context instanceof Activity && SdkUtils.isActivityFinishing((Activity)context)) {
                    return;
                }
                try {
                    WebView webView = webViewRef.get();
                    if (webView != null) {
                        webView.loadUrl(String.format("javascript:%s", js));
                    }
                } catch (Exception e) {
                    VPExceptionHandler.report(e);
                }
            }
        };

        WebView web = webViewRef.get();
        // If the WebView is already gone, nothing is scheduled.
        if (web != null) {
            web.postDelayed(runnable, delay);
        }
    }
}
