// Stand-in for the AppNexus SDK's BannerAdView: no network, nothing is rendered; the ad's size is
// the size that was set.
package com.appnexus.opensdk;

import android.content.Context;

public class BannerAdView extends AdView {

    private int adWidth;
    private int adHeight;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    /** The stand-in banner loads once: it never refreshes. */
    public void setAutoRefreshInterval(int interval) {
    }

    public void setResizeAdToFitContainer(boolean resize) {
    }

    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    /** A destroyed banner reports nothing more. */
    public void activityOnDestroy() {
        listener = null;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }
}
