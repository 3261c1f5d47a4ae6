/*
 * Robolectric tests of interstitial mediation. The SDK singleton and single adapters cache and
 * open interstitials along a PassbackController chain, and Recorder writes the cache, open, close
 * and reward callbacks into events as short strings. setUp initializes the singleton with the
 * current activity and installs Recorder, which turns error messages back into ErrorCode names
 * through code. Tests call adapter methods and then idle the main looper so posted callbacks run,
 * before comparing the whole event sequence. tearDown clears the user info that the targeting test
 * sets.
 */
package com.elbelor.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPPurchase;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ad.Ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /**
     * Ids used as working ones for the three networks, in contrast to "bad" for loads that fail.
     */
    private static final String ADX = "ca-app-pub-1/2", FB = "1_2", AN = "12";

    /**
     * Kept in arrival order; tests compare the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init runs first so that getInstance returns the configured singleton, which the listener
        // is then set on.
        ElbeLor.init(activity, "client", "secret");
        ElbeLor.getInstance().setListener(new Recorder());
    }

    @After
    public void tearDown() {
        // User info is static SDK state, so it is cleared after each test to keep targeting from
        // carrying over.
        ElbeLor.setUserInfo(null);
    }

    @Test
    public void mainFullOpensCachesAndCloses() {
        ElbeLor vp = ElbeLor.getInstance();
        // The first open loads and shows main_full without a cache (ready, then closed); the cache
        // then holds it until the second open uses it up.
        vp.openInterstitial(activity, "main_full");
        idle();
        vp.cacheInterstitial(activity, "main_full");
        idle();
        assertTrue(vp.hasCachedInterstitial("main_full"));
        vp.openInterstitial(activity, "main_full");
        idle();
        assertEquals(Arrays.asList("ready main_full", "closed main_full", "cached main_full",
                "ready main_full", "closed main_full"), events);
        // Opening uses up the cached interstitial.
        assertFalse(vp.hasCachedInterstitial("main_full"));
    }

    @Test
    public void adxBranches() {
        // The last argument is the expected sixth event; for these two adapters an open for a
        // finishing activity is cancelled by the handler.
        branches(new GoogleAdXAdapter(), ADX, new FacebookAudienceNetworkAdapter(), FB, "openFailed adx-3 VPErrorTypeCanceledByHandler");
    }

    @Test
    public void facebookBranches() {
        branches(new FacebookAudienceNetworkAdapter(), FB, new GoogleAdXAdapter(), ADX, "openFailed facebook-3 VPErrorTypeCanceledByHandler");
    }

    /** AppNexus has no cancel check: a finishing activity still gets the ad. */
    @Test
    public void appNexusBranches() {
        branches(new AppNexusAdapter(), AN, new GoogleAdXAdapter(), ADX, "ready appnexus-3");
    }

    /** Too soon, already cached, a failed load passing on, and an open for a finishing activity. */
    private void branches(AdAdapter adapter, String id, AdAdapter next, String nextId, String cancelled) {
        String name = adapter.getName();
        // The first item is cached and opened at once, before idle, so the open is refused as too
        // soon.
        PassbackItem first = item(adapter, id, name + "-1");
        adapter.cacheInterstitial(activity, first, chain());
        adapter.openInterstitial(activity, first, chain());
        idle();
        // Caching the same item again after it has loaded fails because one is already cached.
        adapter.cacheInterstitial(activity, first, chain());
        // The "bad" id fails to load and the chain passes on to the next adapter's item under the
        // same -2 placement, which is shown and closed.
        adapter.openInterstitial(activity, item(adapter, "bad", name + "-2"), chain(item(next, nextId, name + "-2")));
        idle();
        // An open for an already finished activity gives the adapter-specific event passed in as
        // cancelled.
        adapter.openInterstitial(finishing(), item(adapter, id, name + "-3"), chain());
        idle();
        assertEquals(Arrays.asList("openFailed " + name + "-1 VPErrorTypeRequestedTooSoon", "cached " + name + "-1",
                "cacheFailed " + name + "-1 VPErrorTypeCachedInterstitialExists", "ready " + name + "-2",
                "closed " + name + "-2", cancelled), events);
    }

    @Test
    public void adColonyBranches() {
        AdColonyAdapter adc = new AdColonyAdapter();
        // The id has the form app/zones; zc1 and zc2 become the zones being checked straight after
        // the first cache call.
        PassbackItem cached = item(adc, "app/zc1,zc2", "adc-cached");
        adc.cacheInterstitial(activity, cached, chain());
        assertEquals(new HashSet<>(Arrays.asList("zc1", "zc2")), getField(adc, "checkingZones"));
        // The second cache, before idle, is too soon; after idle the first completes as cached, so
        // the third reports that one already exists.
        adc.cacheInterstitial(activity, cached, chain());
        idle();
        adc.cacheInterstitial(activity, cached, chain());
        idle();
        // A finishing activity is cancelled even though an ad is cached.
        adc.openInterstitial(finishing(), cached, chain());
        idle();
        assertEquals(Arrays.asList("cacheFailed adc-cached VPErrorTypeRequestedTooSoon", "cached adc-cached",
                "cacheFailed adc-cached VPErrorTypeCachedInterstitialExists",
                "openFailed adc-cached VPErrorTypeCanceledByHandler"), events);

        events.clear();
        AdColonyAdapter unconfigured = new AdColonyAdapter();
        // With the application context and zone zUnfilled, this adapter does not fill and the
        // chain moves to the next adapter, which caches under adc-next.
        unconfigured.cacheInterstitial(RuntimeEnvironment.getApplication(), item(unconfigured, "app/zUnfilled", "adc-next"),
                chain(item(new GoogleAdXAdapter(), ADX, "adc-next")));
        idle();
        AdColonyAdapter malformed = new AdColonyAdapter();
        // An id with no app part gives no zones to check, and the open reports no ad available.
        malformed.openInterstitial(activity, item(malformed, "zoneWithoutApp", "adc-bad"), chain());
        idle();
        assertEquals(new HashSet<>(), getField(malformed, "checkingZones"));
        assertEquals(Arrays.asList("cached adc-next", "openFailed adc-bad VPErrorTypeNoAdAvailable"), events);
    }

    @Test
    public void adColonyRewardOfItemWinsOverAdColonys() {
        // A reward name and amount set on the item are reported as given; with an empty name and a
        // zero amount the reward reported is Reward 1.
        assertEquals(Arrays.asList("cached adc-item", "ready adc-item", "reward adc-item Coins 5", "closed adc-item"),
                showAdColony("zr1", "adc-item", "Coins", 5));
        events.clear();
        assertEquals(Arrays.asList("cached adc-own", "ready adc-own", "reward adc-own Reward 1", "closed adc-own"),
                showAdColony("zr2", "adc-own", "", 0));
    }

    /** The open path reloads a closed ad; its next view is rewarded too. */
    @Test
    public void adColonyRewardsEachViewOfTheOpenPath() {
        AdColonyAdapter adc = new AdColonyAdapter();
        PassbackItem item = item(adc, "app/zo", "adc-open");
        // Three opens with no cache: the entries from index 1 on must be exactly two ready,
        // reward, closed views, seven events in all, and index 0 is left unchecked.
        for (int i = 0; i < 3; i++) {
            adc.openInterstitial(activity, item, chain());
            idle();
        }
        List<String> view = Arrays.asList("ready adc-open", "reward adc-open Reward 1", "closed adc-open");
        assertEquals(view, events.subList(1, 4));
        assertEquals(view, events.subList(4, events.size()));
    }

    private List<String> showAdColony(String zone, String placement, String rewardName, int rewardAmount) {
        AdColonyAdapter adc = new AdColonyAdapter();
        // The reward name and amount are the sixth and seventh PassbackItem arguments; the zone
        // follows app/.
        PassbackItem item = new PassbackItem(adc, "app/" + zone, placement, 0, 0, rewardName, rewardAmount, false);
        adc.cacheInterstitial(activity, item, chain());
        idle();
        adc.openInterstitial(activity, item, chain());
        idle();
        // Returns the shared list, so callers compare everything recorded so far in the test.
        return events;
    }

    @Test
    public void adxUserInfoAndChildDirected() {
        GoogleAdXAdapter adx = new GoogleAdXAdapter();
        // Gender M maps to 1, and a yyyyMMdd birth date parses to that day; month index 1 in
        // GregorianCalendar is February.
        ElbeLor.setUserInfo(Map.of("gender", "M", "birth", "19900215"));
        assertEquals("1 " + new GregorianCalendar(1990, 1, 15).getTime() + " false", adxRequest(adx, "ui-m", false));
        // Lower-case f maps to 2, an empty birth gives a null birthday, and the item's
        // child-directed flag passes through.
        ElbeLor.setUserInfo(Map.of("gender", "f", "birth", ""));
        assertEquals("2 null true", adxRequest(adx, "ui-f", true));
        // An unknown gender maps to 0, and a dashed date does not parse.
        ElbeLor.setUserInfo(Map.of("gender", "x", "birth", "1990-2-15"));
        assertEquals("0 null false", adxRequest(adx, "ui-x", false));
    }

    /** The targeting of the stand-in AdRequest that the adapter built: gender, birthday, child-directed. */
    private String adxRequest(GoogleAdXAdapter adx, String placement, boolean childDirected) {
        // The request is read straight after cacheInterstitial and before idle, from the
        // placement's entry in the adapter's interstitialAdMap.
        adx.cacheInterstitial(activity, new PassbackItem(adx, ADX, placement, 0, 0, "", 0, childDirected), chain());
        Object request = getField(getField(((Map<?, ?>) getField(adx, "interstitialAdMap")).get(placement), "interstitialAd"), "lastRequest");
        idle();
        // Joined as gender, birthday and child-directed, in the form of the expected strings.
        return getField(request, "gender") + " " + getField(request, "birthday") + " " + getField(request, "childDirected");
    }

    @Test
    public void cachedInterstitialLastsItsLifetime() {
        FacebookAudienceNetworkAdapter fb = new FacebookAudienceNetworkAdapter();
        PassbackItem item = item(fb, FB, "lifetime");
        // A new item holds no cache.
        assertFalse(item.isValidCache());
        fb.cacheInterstitial(activity, item, chain());
        idle();
        assertTrue(fb.hasCachedInterstitial("lifetime", FB));
        long now = System.currentTimeMillis();
        // A timestamp 60 seconds inside the lifetime still counts as cached; one millisecond past
        // the lifetime no longer does.
        item.setCacheTimestamp(now - PassbackItem.CACHE_LIFETIME_MILLIS + 60000);
        assertTrue(fb.hasCachedInterstitial("lifetime", FB));
        item.setCacheTimestamp(now - PassbackItem.CACHE_LIFETIME_MILLIS - 1);
        assertFalse(fb.hasCachedInterstitial("lifetime", FB));
    }

    @Test
    public void exhaustedChainReportsNoAdAvailable() {
        // A placement the singleton does not know fails both cache and open with no ad available.
        ElbeLor.getInstance().cacheInterstitial(activity, "no-such-placement");
        ElbeLor.getInstance().openInterstitial(activity, "no-such-placement");
        idle();
        // All three items have bad ids, so each fails in turn and a single cacheFailed is reported
        // once the chain runs out.
        AdAdapter.cacheInterstitialNext(activity, "all-fail", chain(item(new GoogleAdXAdapter(), "bad", "all-fail"),
                item(new FacebookAudienceNetworkAdapter(), "bad", "all-fail"), item(new AppNexusAdapter(), "bad", "all-fail")));
        idle();
        assertEquals(Arrays.asList("cacheFailed no-such-placement VPErrorTypeNoAdAvailable",
                "openFailed no-such-placement VPErrorTypeNoAdAvailable",
                "cacheFailed all-fail VPErrorTypeNoAdAvailable"), events);
    }

    private static Activity finishing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Finished right after setup, so adapters see an activity that is finishing.
        activity.finish();
        return activity;
    }

    private static PassbackItem item(AdAdapter adapter, String id, String placement) {
        // Size 0x0 and no reward.
        return new PassbackItem(adapter, id, placement, 0, 0, "", 0, false);
    }

    private static PassbackController chain(PassbackItem... items) {
        // The items are copied into a new list; an empty chain leaves a failing item nothing to
        // pass on to.
        return new PassbackController(new ArrayList<>(Arrays.asList(items)), new ArrayList<Ad>());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String code(String message) {
        // Maps a callback's message back to its ErrorCode name; get throws if no code has that
        // message.
        return Arrays.stream(ErrorCode.values()).filter(c -> c.getErrorMessage().equals(message)).findFirst().get().name();
    }

    /**
     * Conversion, purchase and open-URI callbacks are ignored.
     */
    private class Recorder implements ElbeLor.ElbeLorListener {
        public void onCompleteConversion(ElbeLor vp, String iid) {}
        public void onRequestedPurchase(ElbeLor vp, String iid, VPPurchase purchase) {}
        public void onRequestedOpen(ElbeLor vp, String iid, String uri) {}
        public void onCachedInterstitial(ElbeLor vp, String iid) { events.add("cached " + iid); }
        public void onReadyToOpenInterstitial(ElbeLor vp, String iid) { events.add("ready " + iid); }
        public void onClosedInterstitial(ElbeLor vp, String iid) { events.add("closed " + iid); }

        public void onFailedToCacheInterstitial(ElbeLor vp, String iid, String e) { events.add("cacheFailed " + iid + " " + code(e)); }
        public void onFailedToOpenInterstitial(ElbeLor vp, String iid, String e) { events.add("openFailed " + iid + " " + code(e)); }

        public void onRequestedReward(ElbeLor vp, String iid, ArrayList<VPReward> rewards) {
            // Only the first reward in the list is recorded.
            events.add("reward " + iid + " " + rewards.get(0).name + " " + rewards.get(0).amount);
        }
    }
}
