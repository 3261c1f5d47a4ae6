/*
 * Robolectric tests that drive the conversation screens from the main menu: a menu row opens a
 * LessonLookupActivity for a level or for favourites, a tapped row opens ViewDetail, and the
 * assertions read list rows, bold spans, bookmark flags through General.dbHelper and the
 * MediaPlayer kept in the screen's "player" field. Every test runs against the static server that
 * setUp starts from AppTestSupport.SERVER_FILES. General.USING_STREAMING_AUDIO is a static flag
 * that setUp sets to true; tests that clear it take the download path, where audio lands under
 * external storage at the paths built by stored. The package-private static helpers at the end
 * only find, read and click views.
 */
package com.EldaNix.EnglishConversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StaticServer;

/** Conversations and the conversation detail; also the screen helpers IdiomTest and WordTest use. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {

    /**
     * Base URL of streamed audio. Tests append "slow/02.mp3" or "normal/02.mp3" and compare the
     * result with the player's DataSource, so the screen must build its stream URLs under exactly
     * this prefix.
     */
    static final String AUDIO = "http://localhost:8765/audio/";
    /**
     * Not final because conversationDownloadFailure stops the server early and sets this to null.
     */
    private StaticServer server;

    @Before
    public void setUp() throws Exception {
        // The flag is static and some tests set it to false, so it is reset here; otherwise a
        // later test would run in download mode.
        General.USING_STREAMING_AUDIO = true;
        AppTestSupport.registerMedia();
        server = AppTestSupport.startServer(AppTestSupport.SERVER_FILES);
    }

    @After
    public void tearDown() {
        // The null check skips a second stop when a test has already stopped the server itself.
        if (server != null) server.stop();
    }

    @Test
    public void conversationsOfALevelAndFavourites_searchClearOpenBackHome() {
        MainActivity main = AppTestSupport.startMain();
        LessonLookupActivity level2 = AppTestSupport.openFromMenu(main, 1, LessonLookupActivity.class);
        ListView list = level2.findViewById(R.id.lstList);
        assertEquals(Arrays.asList("At the restaurant", "Ordering flowers"), texts(list, R.id.toptext));
        assertEquals(R.drawable.infavorite, image(row(list, 0), R.id.favorite));

        ((EditText) level2.findViewById(R.id.txtSearch)).setText("flowers");
        // Position 0 now refers to the filtered list, so the tap below must open "Ordering
        // flowers" rather than "At the restaurant".
        assertEquals(Arrays.asList("Ordering flowers"), texts(list, R.id.toptext));
        AppTestSupport.tap(list, 0);
        ViewDetail detail = AppTestSupport.next(level2, ViewDetail.class);
        assertEquals("Ordering flowers", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        // Clearing the search box restores the level's full list, which has 2 rows.
        press(level2, "Clear");
        assertEquals(2, list.getCount());

        // Both the back key and the "Menu" button must start MainActivity. assertStarted removes
        // each intent it checks, so the second check needs a second start.
        level2.onBackPressed();
        assertStarted(level2, MainActivity.class);
        press(level2, "Menu");
        assertStarted(level2, MainActivity.class);

        // Menu row 5 is the favourites list, which holds only lessons whose bookmark is set.
        LessonLookupActivity favourites = AppTestSupport.openFromMenu(main, 5, LessonLookupActivity.class);
        ListView favList = favourites.findViewById(R.id.lstList);
        assertEquals(Arrays.asList("Meeting someone new"), texts(favList, R.id.toptext));
        assertEquals(R.drawable.favorite, image(row(favList, 0), R.id.favorite));
    }

    @Test
    public void conversationDetail_textStarStreamedNormalAndSlowShare() {
        MainActivity main = AppTestSupport.startMain();
        // Row 1 of level 1 is lesson 2, the id used with getBookmarkStatus below.
        ViewDetail detail = openLesson(main, 0, 1);
        assertEquals("Asking for directions", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        CharSequence content = ((TextView) detail.findViewById(R.id.txtContent)).getText();
        assertTrue(content.toString().startsWith("Maria: Excuse me, could you help me?"));
        assertEquals("Maria", bold(content).get(0));

        // Each click on the star flips the stored bookmark between "1" and "0". While it is set,
        // the lesson appears in the favourites list after the lesson that was already bookmarked.
        detail.findViewById(R.id.imgFavorite).performClick();
        assertEquals("1", General.dbHelper.getBookmarkStatus(2));
        ListView favList = AppTestSupport.openFromMenu(main, 5, LessonLookupActivity.class).findViewById(R.id.lstList);
        assertEquals(Arrays.asList("Meeting someone new", "Asking for directions"), texts(favList, R.id.toptext));
        detail.findViewById(R.id.imgFavorite).performClick();
        assertEquals("0", General.dbHelper.getBookmarkStatus(2));

        DataSource slow = DataSource.toDataSource(AUDIO + "slow/02.mp3");
        // The slow file is given a duration of 3000 ms and every other source 2000 ms. A seek bar
        // maximum of 2000 therefore shows that the normal track, not the slow one, was prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(slow.equals(source) ? 3000 : 2000, 0));
        press(detail, "Slow");
        AppTestSupport.waitUntil(() -> player(detail).isPlaying());
        assertEquals(slow, shadowOf(player(detail)).getDataSource());
        // Clicking the play image while audio is playing pauses it.
        detail.findViewById(R.id.imgPlay).performClick();
        assertFalse(player(detail).isPlaying());

        // This reference to the slow player is kept so the test can check that switching to Normal
        // ends that player (state END) and creates a new one.
        MediaPlayer slowPlayer = player(detail);
        press(detail, "Normal");
        AppTestSupport.waitUntil(() -> player(detail).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(slowPlayer).getState());
        assertEquals(DataSource.toDataSource(AUDIO + "normal/02.mp3"), shadowOf(player(detail)).getDataSource());
        SeekBar seekBar = detail.findViewById(R.id.seekBar1);
        assertEquals(2000, seekBar.getMax());
        // After 500 ms of a 2000 ms track the bar should show about 500. The lower bound of 400
        // leaves room for the interval at which progress is updated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(seekBar.getProgress() >= 400);

        press(detail, "Share");
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.EldaNix.EnglishConversation",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Menu row 2, position 0 is the lesson whose audio file is 05.mp3. With streaming off, the
     * file is downloaded before it plays.
     */
    @Test
    public void conversationAudioWithoutStreaming_downloadedWithProgress_thenPlayedFromStorage() throws Exception {
        General.USING_STREAMING_AUDIO = false;
        MainActivity main = AppTestSupport.startMain();
        ViewDetail detail = openLesson(main, 2, 0);
        File normal = stored("05.mp3");
        AppTestSupport.waitUntil(() -> player(detail).isPlaying());
        // The downloaded file is 404 bytes long. The progress bar's text shows downloaded bytes
        // over total bytes, so it reads "404 / 404" at 100%.
        assertEquals(404, normal.length());
        assertEquals(DataSource.toDataSource(normal.getPath()), shadowOf(player(detail)).getDataSource());
        TextProgressBar bar = detail.findViewById(R.id.progressBar1);
        assertEquals(100, bar.getProgress());
        assertEquals("404 / 404", ReflectionHelpers.getField(bar, "text"));
        assertEquals("Audio Downloaded", ShadowToast.getTextOfLatestToast());

        press(detail, "Slow");
        // Slow audio is stored in the slow100 subfolder, apart from the normal file of the same
        // name.
        File slow = stored("slow100/05.mp3");
        AppTestSupport.waitUntil(() -> slow.exists() && player(detail).isPlaying());
        assertEquals(DataSource.toDataSource(slow.getPath()), shadowOf(player(detail)).getDataSource());
        detail.findViewById(R.id.imgPlay).performClick();
        assertFalse(player(detail).isPlaying());

        // The slow file is deleted so the download button has to fetch it again rather than play a
        // stored copy.
        Files.delete(slow.toPath());
        detail.findViewById(R.id.imgDownload).performClick();
        AppTestSupport.waitUntil(() -> slow.exists() && player(detail).isPlaying());
        assertEquals(404, slow.length());

        // The toast count is taken before reopening. An unchanged count afterwards shows that the
        // stored normal file was played without another download.
        int toasts = ShadowToast.shownToastCount();
        ViewDetail again = openLesson(main, 2, 0);
        press(again, "Normal");
        AppTestSupport.waitUntil(() -> player(again).isPlaying());
        assertEquals(DataSource.toDataSource(normal.getPath()), shadowOf(player(again)).getDataSource());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void conversationDownloadFailure_showsErrorAndPlaysNothing() {
        General.USING_STREAMING_AUDIO = false;
        MainActivity main = AppTestSupport.startMain();
        // The server is stopped before the lesson opens, so the download fails. The test then
        // checks for the error toast, that nothing plays, that the download button is enabled
        // again and that no partial file is left.
        server.stop();
        // Set to null so that tearDown skips the second stop.
        server = null;
        ViewDetail detail = openLesson(main, 0, 0);
        String error = "Audio Download Error! Please try again.";
        AppTestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player(detail).isPlaying());
        assertTrue(detail.findViewById(R.id.imgDownload).isEnabled());
        assertFalse(stored("01.mp3").exists());
    }

    @Test
    public void streamThatFailsToPrepare_playsNothing_nextPlayPreparesAgain() {
        ViewDetail detail = openLesson(AppTestSupport.startMain(), 0, 1);
        // The runnable is the action that starts the stream; AppTestSupport makes the first
        // preparation fail and checks that the next play prepares again.
        AppTestSupport.streamFailsThenPlayPreparesAgain(detail, DataSource.toDataSource(AUDIO + "slow/02.mp3"),
                () -> press(detail, "Slow"));
    }

    @Test
    public void downloadEndingAfterTheScreenClosed_keepsTheFileAndPlaysNothing() {
        General.USING_STREAMING_AUDIO = false;
        LessonLookupActivity lookup = AppTestSupport.openFromMenu(AppTestSupport.startMain(), 2, LessonLookupActivity.class);
        AppTestSupport.tap(lookup.findViewById(R.id.lstList), 0);
        // nextController returns the controller before the activity is created, which lets
        // closeWhileDownloading run setup itself and close the screen while the download is still
        // running.
        ViewDetail detail = AppTestSupport.closeWhileDownloading(
                AppTestSupport.nextController(lookup, ViewDetail.class), screen -> screen.setup());
        assertEquals(404, stored("05.mp3").length());
        // The file is still completed, but no player is ever created for a screen that has closed.
        assertNull(player(detail));
    }

    @Test
    public void dialogueShownLineByLineWithEachSpeakerBold() throws Exception {
        ViewDetail detail = openLesson(AppTestSupport.startMain(), 1, 1);
        List<String> lines = Files.readAllLines(new File("src/main/assets/conversations/04.txt").toPath());
        CharSequence content = ((TextView) detail.findViewById(R.id.txtContent)).getText();
        // The content is the asset's lines, each followed by "\n", including the last.
        assertEquals(String.join("\n", lines) + "\n", content.toString());
        List<String> speakers = new ArrayList<>();
        // Every line of the asset must contain a ':' (substring throws otherwise). The bold spans
        // must match the speaker names in line order.
        for (String line : lines) speakers.add(line.substring(0, line.indexOf(':')));
        assertEquals(speakers, bold(content));
    }

    @Test
    public void lessonSearchIgnoresCase_blankShowsAll() {
        // Menu row 2 is level 3, which has two lessons.
        LessonLookupActivity level3 = AppTestSupport.openFromMenu(AppTestSupport.startMain(), 2, LessonLookupActivity.class);
        ListView list = level3.findViewById(R.id.lstList);
        EditText search = level3.findViewById(R.id.txtSearch);
        search.setText("TAXI");
        assertEquals(Arrays.asList("Taking a taxi"), texts(list, R.id.toptext));
        // A search of only whitespace counts as empty and shows every row.
        search.setText("   ");
        assertEquals(Arrays.asList("Taking a taxi", "A meeting at work"), texts(list, R.id.toptext));
    }

    @Test
    public void dbHelperBranches_levelZeroAll_favouritesOnly_missingRow() {
        // The app is started before General.dbHelper is read.
        AppTestSupport.startMain();
        DBHelper db = General.dbHelper;
        // Passing false with level 0 returns the lessons of all levels (6). Passing true limits
        // the result to bookmarked lessons of the given level; level 1 has only lesson 1, and
        // level 3 has none.
        assertEquals(6, db.getConversations(false, 0).size());
        List<Lesson> favourites = db.getConversations(true, 1);
        assertEquals(1, favourites.size());
        assertEquals(1, favourites.get(0).LessonID);
        assertTrue(db.getConversations(true, 3).isEmpty());
        // An id with no row gives a null detail and a bookmark status of "0".
        assertNull(db.getLessonDetail(99));
        assertEquals("0", db.getBookmarkStatus(99));
        assertEquals("0", db.getBookmarkStatus(2));
    }

    // ---- helpers shared with IdiomTest and WordTest ----

    /** Opens a level from the menu and taps one of its conversations. */
    private static ViewDetail openLesson(MainActivity main, int menu, int position) {
        LessonLookupActivity lookup = AppTestSupport.openFromMenu(main, menu, LessonLookupActivity.class);
        AppTestSupport.tap(lookup.findViewById(R.id.lstList), position);
        return AppTestSupport.next(lookup, ViewDetail.class);
    }

    static File stored(String name) {
        // Builds the path under external storage plus General.EXTERNAL_PATH. Names may include a
        // subfolder such as "slow100/".
        return new File(Environment.getExternalStorageDirectory(), General.EXTERNAL_PATH + "/" + name);
    }

    static MediaPlayer player(Activity activity) {
        // Reads the activity's private "player" field by reflection. The result is null when the
        // screen never created a player.
        return ReflectionHelpers.getField(activity, "player");
    }

    /** Clicks the button (or text view) of the screen that shows this label. */
    static void press(Activity activity, String label) {
        // Searches the whole decor view depth-first. Any TextView, including a Button, whose text
        // is exactly the label matches, and the first match in child order wins.
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        // performClick returns true only when a click listener ran, so a label that shows but has
        // no handler fails here.
        assertTrue(label, view.performClick());
    }

    private static View find(View view, String label) {
        // contentEquals compares characters only, so styled or spanned text still matches.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a new row with no view to reuse. This lets a row be read even when
        // it is off screen or has not been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every row must hold a TextView with this id, or the cast fails.
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static int image(View row, int id) {
        // Returns the resource id the drawable was created from, for comparison with R.drawable
        // constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void assertStarted(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so each call checks a new
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static List<String> bold(CharSequence text) {
        // The text must be a Spanned, or the cast throws. Only spans whose style is exactly BOLD
        // count; BOLD_ITALIC does not. Results are in the order getSpans returns them.
        Spanned spanned = (Spanned) text;
        List<String> bold = new ArrayList<>();
        for (StyleSpan span : spanned.getSpans(0, spanned.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) {
                bold.add(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
            }
        }
        return bold;
    }
}
