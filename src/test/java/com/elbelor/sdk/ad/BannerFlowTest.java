/*
 * Robolectric tests of the banner request flow. An AdFlowController built from AdRequestOptions
 * asks an adapter, which may queue further passback items and backup ads, and in the end the
 * listener hears either adPrepared or adNotFound. The request helper starts one request and polls
 * the main looper until the results list grows, so results line up with request order. Real
 * adapters come from AdAdapterSelector by key, while Scripted is a local adapter that logs the
 * thread each placement was requested on. Both lists are synchronized because Scripted adds to
 * requests from worker threads as well as from the main thread.
 */
package com.elbelor.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackController;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerFlowTest {

    /**
     * Holds entries such as "prepared banner 1" or "notFound", added by Recorder.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds each Scripted request as its placement plus its thread: "main" on the main thread,
     * otherwise the thread's name.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The last container passed to adPrepared, kept so a test can reach into the prepared ad by
     * reflection.
     */
    private AdContainer prepared;

    @Test
    public void facebookBannerFillReachesListener() {
        request(activity(), AdDimension.BANNER, AdAdapterSelector.getInstance().getAdAdapter("facebook"), "1234567890_1234567890");
        assertEquals(Arrays.asList("prepared banner 1"), results);
    }

    @Test
    public void passbacksInOrderThenBackupsThenNotFound() {
        // In the first run p1 is asked on the main thread and queues p2 and p3, both asked on the
        // worker; when all three have no ad the backup fills. The second run has no backup, so the
        // same three requests end in notFound.
        request(activity(), AdDimension.BANNER, new Scripted(new Ad("banner", AdDimension.BANNER)), "p1");
        request(activity(), AdDimension.BANNER, new Scripted(null), "p1");
        assertEquals(Arrays.asList("p1 main", "p2 ElbeLor-worker", "p3 ElbeLor-worker",
                "p1 main", "p2 ElbeLor-worker", "p3 ElbeLor-worker"), requests);
        assertEquals(Arrays.asList("prepared banner 1", "notFound"), results);
    }

    @Test
    public void listenerHearsOfFillAfterCachingAssetsUnlessAskedBefore() {
        List<String> order = new ArrayList<>();
        // The original log stream is saved and replaced with one whose println, at the line saying
        // there are no assets to cache, records whether the main queue is already idle; idle is
        // read as cached before telling, busy as told first.
        PrintStream stream = ShadowLog.stream;
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("No assets to cache")) {
                    order.add(Looper.getMainLooper().getQueue().isIdle() ? "cached, then told" : "told, then cached");
                }
            }
        };
        try {
            // The flag is the last AdRequestOptions argument: false is expected to cache and then
            // tell, true to tell first.
            for (boolean before : new boolean[] {false, true}) {
                AdFlowController flow = new AdFlowController(
                        new AdRequestOptions(activity(), "banner", AdDimension.BANNER, new Recorder(), before));
                // The looper is drained before the request so the queue state the log hook sees
                // comes only from this request's own work.
                idle();
                // Scripted fills at once for placement "fill" with a single banner ad.
                flow.requestAd(new Scripted(null), item(null, "fill"));
                idle();
            }
        } finally {
            // Restored in finally so later tests log normally even if the loop throws.
            ShadowLog.stream = stream;
        }
        assertEquals(Arrays.asList("cached, then told", "told, then cached"), order);
        assertEquals(Arrays.asList("prepared banner 1", "prepared banner 1"), results);
    }

    /** A fill holds its context, a failure lets it go. */
    @Test
    public void oneBannerPerContextForFacebookAndAdx() {
        // Each row is a network key and an id that fills; "bad" makes a request fail.
        for (String[] network : new String[][] {{"facebook", "1_2"}, {"adx", "ca-app-pub-1/2"}}) {
            AdAdapter adapter = AdAdapterSelector.getInstance().getAdAdapter(network[0]);
            // Two fresh activities: held keeps the banner that filled, while released has only
            // ever seen a failure.
            Context held = activity(), released = activity();
            request(held, AdDimension.BANNER, adapter, network[1]);
            request(held, AdDimension.BANNER, adapter, network[1]);
            request(released, AdDimension.BANNER, adapter, "bad");
            request(released, AdDimension.BANNER, adapter, network[1]);
            // The second request on held gets notFound because held still owns its first banner;
            // on released the failed request kept nothing, so the next one fills. The network key
            // is the assertion message.
            assertEquals(network[0], Arrays.asList("prepared banner 1", "notFound", "notFound", "prepared banner 1"), results);
            // Cleared so the next network's four results start at index 0.
            results.clear();
        }
    }

    /** A banner already in a parent moves to the one it is added to. */
    @Test
    public void appNexusBannerMovesToANewParent() {
        Context context = activity();
        request(context, AdDimension.BANNER, AdAdapterSelector.getInstance().getAdAdapter("appnexus"), "12");
        // Reads the private adViewRepresenter of the first prepared ad; prepared was set by this
        // request's Recorder.
        AdViewRepresenter view = getField(prepared.ads.get(0), "adViewRepresenter");
        VPAdView first = new VPAdView(context), second = new VPAdView(context);
        view.addViewToParent(first, null);
        view.addViewToParent(second, null);
        // After the second add the banner view is in second only.
        assertEquals(0, first.getChildCount());
        assertEquals(1, second.getChildCount());
    }

    @Test
    public void facebookAnswersAnUnsupportedDimensionWithNoAd() {
        AdAdapter facebook = AdAdapterSelector.getInstance().getAdAdapter("facebook");
        Context context = activity();
        // The 728x90 request gets no ad from this adapter, while a medium rectangle on the same
        // context fills.
        request(context, new AdDimension(728, 90), facebook, "1_2");
        request(context, AdDimension.MEDIUM_RECTANGLE, facebook, "1_2");
        assertEquals(Arrays.asList("notFound", "prepared banner 1"), results);
    }

    /** Requests a banner and waits for its result. */
    private void request(Context context, AdDimension dimension, AdAdapter adapter, String id) {
        // The size is taken before the call, and the loop below waits for any new entry beyond it.
        int before = results.size();
        new AdFlowController(new AdRequestOptions(context, "banner", dimension, new Recorder(), false))
                .requestAd(adapter, new PassbackItem(adapter, id, "banner", dimension.getPlacementWidth(),
                        dimension.getPlacementHeight(), "", 0, false));
        // Five-second deadline: the assertion fails the test instead of letting the loop run
        // forever when no callback comes.
        long end = System.currentTimeMillis() + 5000;
        while (results.size() == before) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs main-looper work and then sleeps briefly so worker threads can make
            // progress.
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Rethrown unchecked so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    private static PassbackItem item(AdAdapter adapter, String id) {
        // A fixed 320x50 size, an empty reward name, a zero amount and a false last flag.
        return new PassbackItem(adapter, id, "banner", 320, 50, "", 0, false);
    }

    private static Activity activity() {
        // Each call builds a new activity that is created, started and resumed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records each outcome in results and keeps the prepared container for reflection.
     */
    private class Recorder implements AdListener {
        public void adPrepared(AdContainer container) {
            prepared = container;
            results.add("prepared " + container.placement + " " + container.ads.size());
        }

        public void adNotFound() {
            results.add("notFound");
        }
    }

    /** "fill" fills at once; p1 queues p2 and p3 (and the backup ad, if any) and has no ad; so have p2 and p3. */
    private class Scripted extends AdAdapter {
        /**
         * The ad p1 queues as a backup, or null for none.
         */
        private final Ad backup;

        Scripted(Ad backup) {
            this.backup = backup;
        }

        public String getName() {
            return "scripted";
        }

        public void requestAd(AdRequestOptions options, PassbackItem item, AdFlowListener listener) {
            // "fill" returns before anything is logged, so it never appears in requests.
            if (item.getPlacement().equals("fill")) {
                listener.filled(new ArrayList<>(Arrays.asList(new Ad("banner", AdDimension.BANNER))));
                return;
            }
            // Logged before any reply, so the list shows the order in which the placements were
            // asked.
            requests.add(item.getPlacement() + " " + (SdkUtils.isMainThread() ? "main" : Thread.currentThread().getName()));
            if (item.getPlacement().equals("p1")) {
                // Replies go through fromUiThread; p2 and p3 are queued before noAd so the flow
                // has them to try next.
                listener.fromUiThread().addPassbacks(new ArrayList<>(Arrays.asList(item(this, "p2"), item(this, "p3"))));
                if (backup != null) {
                    listener.fromUiThread().addBackupAds(new ArrayList<>(Arrays.asList(backup)));
                }
            }
            // Every placement other than "fill" ends with noAd, p1 included after it has queued
            // the rest.
            listener.fromUiThread().noAd();
        }

        /**
         * The interstitial and backup-caching members do nothing: nothing is cached, no item is
         * returned, no backup is cached.
         */
        public void openInterstitial(Activity activity, PassbackItem item, PassbackController controller) {}
        public void cacheInterstitial(Context context, PassbackItem item, PassbackController controller) {}
        public boolean hasCachedInterstitial(String originalPlacement, String placement) { return false; }
        public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) { return null; }
        public void removeCachedInterstitial(String originalPlacement, String placement) {}
        public boolean cacheBackupAds(Context context, String originalPlacement, PassbackController controller) { return false; }
    }
}
