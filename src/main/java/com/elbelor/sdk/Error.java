/*
 * Lists the failure codes, each carrying the message that AdManager hands to the listener's
 * failed-to-cache or failed-to-open callback.
 */
package com.elbelor.sdk;

/**
 * Error codes the SDK reports to the app listener.
 */
public class Error {

    public enum ErrorCode {
        VPErrorTypeRequestedTooSoon("The interstitial is still loading. Try again after it has been cached."),
        VPErrorTypeCanceledByHandler("The interstitial was canceled because its activity is finishing."),
        VPErrorTypeCachedInterstitialExists("An interstitial for this placement is already cached or loading."),
        VPErrorTypeNoAdAvailable("No ad network in the placement's passback chain had an ad.");

        private final String errorMessage;

        ErrorCode(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        /**
         * Returns the fixed text set in the constant's declaration; AdAdapter reports
         * VPErrorTypeNoAdAvailable once a passback chain runs out.
         */
        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
