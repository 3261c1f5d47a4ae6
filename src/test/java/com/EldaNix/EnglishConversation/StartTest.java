/*
 * Tests app start-up: the application class and its logging, the splash delay and fade,
 * MainActivity's menu rows and the intents they start, the database copied from assets, the
 * options menu, and the ad setup read from ads.xml on the static server. The ad values are stored
 * in the "configAds" preferences. With ads 2 the ElbeLor SDK caches the "main_full" interstitial;
 * otherwise the banner is shown, nothing is cached and the interstitial is a Google one. In both
 * cases tapWaitsForAd shows the first menu tap held back by an interstitial and the next one going
 * straight through. resetAdCache runs before each test here and in SettingsTest.
 */
package com.EldaNix.EnglishConversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TreeSet;

import stubserver.StaticServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Store link expected from both the "Rate This App" row and the menu_fav option.
     */
    private static final String STORE = "market://details?id=com.EldaNix.EnglishConversation";
    /**
     * Index of the "Configurations" row in the main list, counted from 0.
     */
    private static final int SETTINGS_ROW = 11;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StaticServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.SERVER_FILES);
        AppTestSupport.registerMedia();
        General.USING_STREAMING_AUDIO = true;
        resetAdCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The SDK selector is a singleton. The cached "main_full" interstitial is removed from each of
     * the four named adapters and the slot's cached adapter is set to null, so a test does not
     * inherit an ad cached by an earlier one.
     */
    static void resetAdCache() {
        AdAdapterSelector selector = AdAdapterSelector.getInstance();
        for (String name : new String[] {"adx", "facebook", "appnexus", "adcolony"}) {
            selector.getAdAdapter(name).removeCachedInterstitial("main_full", null);
        }
        selector.pushCachedInterstitialAdapter("main_full", null);
    }

    @Test
    public void splashShowsForTwoSecondsThenFadesToMain() {
        // The application class must be Gneral. By the time the test runs it has logged one
        // AppCenter start message and one FlurryAgent entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Gneral);
        assertEquals("started Analytics, Crashes", ShadowLog.getLogsForTag("AppCenter").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").size());

        SplashTheme splash = Robolectric.buildActivity(SplashTheme.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals("English Conversation", ((TextView) root.getChildAt(1)).getText().toString());

        // At 1900 ms nothing has started yet; by 2100 ms MainActivity has started with the fade
        // animations and the splash is finishing. The delay therefore lies between those two
        // times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());
        assertBanner(AppTestSupport.next(splash, MainActivity.class));
    }

    @Test
    public void mainMenuShowsEntriesAndOpensEachWithItsExtras() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        TextView title = main.findViewById(R.id.txtTitle);
        assertEquals("fonts/love.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        File db = new File(main.getFilesDir(), "data8.db");
        // The database in the files directory must match the asset byte for byte.
        try (InputStream asset = main.getAssets().open("db/data8.db")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(db.toPath()));
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "FBDailyEnglish");
        assertTrue(new File(folder, "slow100").isDirectory());

        // Each entry is the row's text, then ": ", then describe(intent) for the intent that the
        // tap started.
        String[] expected = {
                "Conversations - Level 1: LessonLookupActivity Favorite=0 Level=1",
                "Conversations - Level 2: LessonLookupActivity Favorite=0 Level=2",
                "Conversations - Level 3: LessonLookupActivity Favorite=0 Level=3",
                "Necessary Idioms and Phrases: IdiomsListActivity",
                "Favorite Idioms & Phrases: IdiomSearchActivity Favorite=1",
                "Favorite Conversations: LessonLookupActivity Favorite=1 Level=0",
                "Common Words by Categories: CategoryListActivity LoadWords=1",
                "Common Words by Alphabets: WordPlayActivity CatID=0 LoadWords=1",
                "Common Phrases by Categories: CategoryListActivity LoadWords=0",
                "Common Phrases by Alphabets: WordPlayActivity CatID=0 LoadWords=0",
                "Irregular Verbs: IVActivity",
                "Configurations: Settings",
                "Rate This App: android.intent.action.VIEW " + STORE,
                "More Free English Apps: android.intent.action.VIEW market://search?q=pub:Sample+Studio"};
        ListView list = main.findViewById(R.id.lstList);
        String[] actual = new String[list.getCount()];
        for (int i = 0; i < actual.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = row.findViewById(R.id.icon);
            assertEquals(R.drawable.main, shadowOf(icon.getDrawable()).getCreatedFromResId());
            AppTestSupport.tap(list, i);
            // Polls because a tap may start its activity only after the click returns.
            AppTestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            actual[i] = ((TextView) row.findViewById(R.id.toptext)).getText() + ": "
                    + describe(shadowOf(main).getNextStartedActivity());
        }
        assertArrayEquals(expected, actual);
        // Row 13 is the last row, "More Free English Apps".
        View last = list.getAdapter().getView(13, null, list);
        assertEquals("Download more helpful apps.", ((TextView) last.findViewById(R.id.bottomtext)).getText().toString());

        // After the file is overwritten with one byte, a restart leaves it unchanged, so the asset
        // is copied only when the file is missing.
        Files.write(db.toPath(), new byte[] {1});
        AppTestSupport.startMain();
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(db.toPath()));
    }

    private static String describe(Intent intent) {
        // Uses the component's simple class name, because the regex strips everything up to the
        // last dot. For implicit intents it uses the action and the data instead. Extras are added
        // in sorted key order through a TreeSet, for example "LessonLookupActivity Favorite=0
        // Level=1".
        StringBuilder s = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getClassName().replaceFirst(".*\\.", "")
                : intent.getAction() + " " + intent.getDataString());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            s.append(' ').append(key).append('=').append(extras.get(key));
        }
        return s.toString();
    }

    @Test
    public void optionsMenuSharesOrOpensStoreLink() {
        MainActivity main = AppTestSupport.startMain();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.EldaNix.EnglishConversation",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_fav));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + STORE, view.getAction() + " " + view.getDataString());
    }

    @Test
    public void adsTwoShowsCachedElbeLorInterstitialBeforeTheEntry() {
        MainActivity main = AppTestSupport.startMain();
        AppTestSupport.waitUntil(() -> ElbeLor.getInstance().hasCachedInterstitial("main_full"));
        // With ads 2, every key from the served file is stored and the ElbeLor interstitial is
        // cached.
        SharedPreferences prefs = main.getSharedPreferences("configAds", 0);
        assertEquals("2", prefs.getString("adsFlag", null));
        assertEquals("ca-app-pub-0000000000000000/1111111111", prefs.getString("bannerKey", null));
        assertEquals("ca-app-pub-0000000000000000/2222222222", prefs.getString("sbannerKey", null));
        assertEquals("ca-app-pub-0000000000000000/0000000000", prefs.getString("fullKey", null));
        assertBanner(main);
        // The first tap waits for the interstitial; the tap that follows at once goes straight to
        // Settings.
        assertTrue(tapWaitsForAd(main));
        assertFalse(tapWaitsForAd(main));
    }

    @Test
    public void otherAdsValueMissingAdsOrFailedFetchUseGoogleInterstitial() throws Exception {
        // Only the first item is used: ads 1 and bannerKey k1 are stored, and the keys missing
        // from it are stored as "".
        serve("<root><item><ads>1</ads><bannerKey>k1</bannerKey></item><item><ads>2</ads></item></root>");
        MainActivity main = AppTestSupport.startMain();
        SharedPreferences prefs = main.getSharedPreferences("configAds", 0);
        assertEquals("1", prefs.getString("adsFlag", null));
        assertEquals("k1", prefs.getString("bannerKey", null));
        assertEquals("", prefs.getString("sbannerKey", null));
        assertEquals("", prefs.getString("fullKey", null));
        assertGoogle(main);

        // An item without an ads value leaves the preferences empty.
        serve("<root><item><bannerKey>k2</bannerKey></item></root>");
        assertGoogle(AppTestSupport.startMain());
        assertTrue(prefs.getAll().isEmpty());

        // A stale entry is written first. A failed fetch with the server stopped must clear it
        // too.
        prefs.edit().putString("fullKey", "old").commit();
        server.stop();
        assertGoogle(AppTestSupport.startMain());
        assertTrue(prefs.getAll().isEmpty());
    }

    private void serve(String xml) throws Exception {
        server.stop();
        // The new server serves a fresh folder that holds only ads.xml.
        File root = tmp.newFolder();
        Files.write(new File(root, "ads.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        server = AppTestSupport.startServer(root);
    }

    private static void assertBanner(MainActivity main) {
        LinearLayout banner = main.findViewById(R.id.adViewContainerMain);
        // Waits for the banner to be attached, then requires exactly one child, an AdView.
        AppTestSupport.waitUntil(() -> banner.getChildCount() > 0);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    private static void assertGoogle(MainActivity main) {
        assertBanner(main);
        // In the Google path, nothing is cached in the ElbeLor "main_full" slot.
        assertFalse(ElbeLor.getInstance().hasCachedInterstitial("main_full"));
        assertTrue(tapWaitsForAd(main));
        assertFalse(tapWaitsForAd(main));
    }

    /** Taps Configurations; true when Settings opened only after an interstitial closed, false when at once. */
    private static boolean tapWaitsForAd(MainActivity main) {
        AppTestSupport.tap(main.findViewById(R.id.lstList), SETTINGS_ROW);
        // Peeked before idling, without taking the intent: a start done during the click shows up
        // at once, while one held back for the interstitial shows up only after the looper idles.
        boolean waited = shadowOf(main).peekNextStartedActivity() == null;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return waited;
    }
}
