/*
 * Robolectric UI tests for the word-category, A-to-Z word, phrase and irregular-verb screens, each
 * opened from the main menu by its list position. Before every test, streaming audio is turned on,
 * media is registered, a local static server is started and the main screen opens; tests that need
 * downloads turn the flag off before opening their screen. Helpers imported from LessonTest read
 * row texts, fetch a screen's player, press buttons by label and locate stored files.
 * AppTestSupport opens screens, taps rows and polls with waitUntil for asynchronous playback and
 * downloads.
 */
package com.EldaNix.EnglishConversation;

import static com.EldaNix.EnglishConversation.LessonTest.AUDIO;
import static com.EldaNix.EnglishConversation.LessonTest.player;
import static com.EldaNix.EnglishConversation.LessonTest.press;
import static com.EldaNix.EnglishConversation.LessonTest.row;
import static com.EldaNix.EnglishConversation.LessonTest.stored;
import static com.EldaNix.EnglishConversation.LessonTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.StaticServer;

/** Categories, words and phrases, irregular verbs. */
@RunWith(RobolectricTestRunner.class)
public class WordTest {

    /**
     * Expected bottom texts of the A-to-Z word list in display order; searches are compared with
     * this full list again after clearing or after a blank search.
     */
    private static final List<String> WORDS_AZ = Arrays.asList("about", "apple", "bag", "call", "door", "early");
    /**
     * Expected top texts (base forms) of the irregular-verb list, in display order.
     */
    private static final List<String> VERBS = Arrays.asList("be", "buy", "eat", "go", "speak", "take", "write");
    /**
     * Set to null by a test that stops it itself, so tearDown does not stop it a second time.
     */
    private StaticServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The flag is static and shared by all screens, so every test resets it here; download
        // tests switch it off before opening their screen.
        General.USING_STREAMING_AUDIO = true;
        AppTestSupport.registerMedia();
        // The server has to be running before any screen requests audio; its handle is kept so
        // tearDown can stop it.
        server = AppTestSupport.startServer(AppTestSupport.SERVER_FILES);
        main = AppTestSupport.startMain();
    }

    @After
    public void tearDown() {
        // Null when listenDownloadFailure has already stopped it and used a broken server of its
        // own instead.
        if (server != null) server.stop();
    }

    @Test
    public void categoriesListed_tapOpensWordsOrPhrasesOfThatCategory() {
        // Menu position 6 opens the word categories and 8 the phrase categories; the later tests
        // use 7 for A-to-Z words, 9 for phrases and 10 for irregular verbs.
        CategoryListActivity wordCategories = AppTestSupport.openFromMenu(main, 6, CategoryListActivity.class);
        ListView list = wordCategories.findViewById(R.id.lstList);
        assertEquals(Arrays.asList("Greetings", "Food and Drink", "Travel"), texts(list, R.id.toptext));
        // Position 1 is "Food and Drink", so the words screen that opens lists only that
        // category's words.
        AppTestSupport.tap(list, 1);
        WordPlayActivity words = AppTestSupport.next(wordCategories, WordPlayActivity.class);
        assertEquals(Arrays.asList("water", "bread", "coffee"), texts(words.findViewById(R.id.lstList), R.id.bottomtext));

        CategoryListActivity phraseCategories = AppTestSupport.openFromMenu(main, 8, CategoryListActivity.class);
        // Position 2 is the third phrase category, "Travel", whose two phrases are checked below.
        AppTestSupport.tap(phraseCategories.findViewById(R.id.lstList), 2);
        WordPlayActivity phrases = AppTestSupport.next(phraseCategories, WordPlayActivity.class);
        assertEquals(Arrays.asList("Where is the bus stop?", "How much is a ticket to the city centre?"),
                texts(phrases.findViewById(R.id.lstList), R.id.bottomtext));
    }

    @Test
    public void wordsAtoZ_searchClear_listenHiddenWithoutAudio_playButtonAndListenStream() {
        WordPlayActivity words = AppTestSupport.openFromMenu(main, 7, WordPlayActivity.class);
        ListView list = words.findViewById(R.id.lstList);
        assertEquals(WORDS_AZ, texts(list, R.id.bottomtext));
        // Row 0 ("about") shows no listen button while row 1 ("apple") does, which is how the list
        // hides listen for a word without audio.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.cmdListen).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.cmdListen).getVisibility());
        ((EditText) words.findViewById(R.id.txtSearch)).setText("do");
        // The search text "do" narrows the six words to "door" alone; pressing Clear brings all
        // six back.
        assertEquals(Arrays.asList("door"), texts(list, R.id.bottomtext));
        press(words, "Clear");
        assertEquals(WORDS_AZ, texts(list, R.id.bottomtext));

        // Play starts with "apple", the first word that has audio, streamed straight from the
        // server URL; the second click stops it.
        words.findViewById(R.id.imgPlay).performClick();
        AppTestSupport.waitUntil(() -> player(words).isPlaying());
        assertEquals(DataSource.toDataSource(AUDIO + "words/apple.mp3"), shadowOf(player(words)).getDataSource());
        words.findViewById(R.id.imgPlay).performClick();
        assertFalse(player(words).isPlaying());

        // The first player is kept so the test can show that listening to another row ends it
        // (state END) and builds a new player for "bag".
        MediaPlayer first = player(words);
        // Position 2 is "bag".
        listen(list, 2);
        AppTestSupport.waitUntil(() -> player(words).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource(AUDIO + "words/bag.mp3"), shadowOf(player(words)).getDataSource());
        words.findViewById(R.id.imgPlay).performClick();
        assertFalse(player(words).isPlaying());
    }

    @Test
    public void phrasesWithoutStreaming_downloadedFirst_thenMarkedAndPlayedFromStorage() {
        // With streaming off, the file must be downloaded into storage before it is played from
        // that local path.
        General.USING_STREAMING_AUDIO = false;
        WordPlayActivity phrases = AppTestSupport.openFromMenu(main, 9, WordPlayActivity.class);
        ListView list = phrases.findViewById(R.id.lstList);
        // The downloaded marker of row 1 stays hidden until that row's file is stored.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.imgDownloaded).getVisibility());

        phrases.findViewById(R.id.imgPlay).performClick();
        // p9.mp3 is the stored file of the first phrase; the wait covers both the download
        // finishing and playback starting.
        File first = stored("p9.mp3");
        AppTestSupport.waitUntil(() -> first.exists() && player(phrases).isPlaying());
        assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player(phrases)).getDataSource());
        // A finished download leaves the progress bar at 100.
        assertEquals(100, ((TextProgressBar) phrases.findViewById(R.id.progressBar1)).getProgress());
        phrases.findViewById(R.id.imgPlay).performClick();
        assertFalse(player(phrases).isPlaying());
        // Only row 1 is marked once its file is stored; row 2 has no file yet and stays unmarked.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imgDownloaded).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.imgDownloaded).getVisibility());

        // Listening to row 2 downloads p10.mp3 the same way.
        listen(list, 2);
        AppTestSupport.waitUntil(() -> stored("p10.mp3").exists() && player(phrases).isPlaying());
        // The toast count is taken before row 1 is replayed: a phrase that is already stored must
        // play from storage without showing any new toast.
        int toasts = ShadowToast.shownToastCount();
        listen(list, 1);
        AppTestSupport.waitUntil(() -> player(phrases).isPlaying());
        assertEquals(DataSource.toDataSource(first.getPath()), shadowOf(player(phrases)).getDataSource());
        assertEquals(toasts, ShadowToast.shownToastCount());
        phrases.findViewById(R.id.imgPlay).performClick();
        assertFalse(player(phrases).isPlaying());

        // A fresh screen finds p9.mp3 already stored, so isPlaying is true right after the click,
        // with no waitUntil.
        WordPlayActivity again = AppTestSupport.openFromMenu(main, 9, WordPlayActivity.class);
        again.findViewById(R.id.imgPlay).performClick();
        assertTrue(player(again).isPlaying());
        assertEquals(2000, ((SeekBar) again.findViewById(R.id.seekBar1)).getMax());
    }

    @Test
    public void streamThatFailsToPrepare_playsNothing_nextPlayPreparesAgain() {
        WordPlayActivity words = AppTestSupport.openFromMenu(main, 7, WordPlayActivity.class);
        // The helper is given the data source of the apple stream and the action that starts it,
        // listening to row 1, and checks both that the failure plays nothing and that the next
        // play prepares again.
        AppTestSupport.streamFailsThenPlayPreparesAgain(words, DataSource.toDataSource(AUDIO + "words/apple.mp3"),
                () -> listen(words.findViewById(R.id.lstList), 1));
    }

    @Test
    public void downloadEndingAfterTheScreenClosed_keepsTheFileAndPlaysNothing() {
        General.USING_STREAMING_AUDIO = false;
        // The main list is tapped directly instead of using openFromMenu, so the phrases screen
        // can be driven through its controller and closed while it downloads.
        AppTestSupport.tap(main.findViewById(R.id.lstList), 9);
        // The next activity starts asynchronously, so the test waits until one is queued before it
        // builds the controller.
        AppTestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The lambda sets up the screen and presses play, which starts the download that outlives
        // the closed screen.
        WordPlayActivity phrases = AppTestSupport.closeWhileDownloading(AppTestSupport.nextController(main, WordPlayActivity.class),
                screen -> screen.setup().get().findViewById(R.id.imgPlay).performClick());
        // The download still completes into storage, but the closed screen never creates a player.
        assertTrue(stored("p9.mp3").exists());
        assertNull(player(phrases));
    }

    @Test
    public void listenDownloadFailure_showsErrorAndPlaysNothing() throws Exception {
        General.USING_STREAMING_AUDIO = false;
        // With the server stopped, the first listen cannot connect; nulling the field makes
        // tearDown skip it.
        server.stop();
        server = null;
        WordPlayActivity words = AppTestSupport.openFromMenu(main, 7, WordPlayActivity.class);
        listen(words.findViewById(R.id.lstList), 1);
        // Both failure cases must show this same toast text.
        String error = "Audio Download Error! Please try again.";
        AppTestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(player(words).isPlaying());
        // A failed download leaves no file behind in storage.
        assertFalse(stored("apple.mp3").exists());

        // The second server answers but breaks the download; it is stopped in finally even when
        // the wait times out.
        HttpServer broken = AppTestSupport.startBrokenServer();
        try {
            // The reset makes the wait look for a new toast rather than find the one left by the
            // first failure.
            ShadowToast.reset();
            listen(words.findViewById(R.id.lstList), 1);
            AppTestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            broken.stop(0);
        }
        assertFalse(stored("apple.mp3").exists());
    }

    @Test
    public void irregularVerbsWithFormsAndDefinition_searchBaseFormsClear() {
        IVActivity verbs = AppTestSupport.openFromMenu(main, 10, IVActivity.class);
        ListView list = verbs.findViewById(R.id.lstList);
        assertEquals(VERBS, texts(list, R.id.toptext));
        // Each verb's bottom text joins its forms and its definition, one per line, in this order.
        assertEquals("Past Simple: was/were\nPast Participle: been\n3rd Person Singular: is\n"
                        + "Present Participle/Gerund: being\nDefinition: To exist, or to have a quality or position.",
                ((TextView) row(list, 0).findViewById(R.id.bottomtext)).getText().toString());
        ((EditText) verbs.findViewById(R.id.txtSearch)).setText("ta");
        // "ta" matches only "take".
        assertEquals(Arrays.asList("take"), texts(list, R.id.toptext));
        press(verbs, "Clear");
        assertEquals(VERBS, texts(list, R.id.toptext));
    }

    @Test
    public void wordAndVerbSearchIgnoreCase_verbsMatchBaseFormOnly_blankShowsAll() {
        WordPlayActivity words = AppTestSupport.openFromMenu(main, 7, WordPlayActivity.class);
        // Upper-case "DO" still finds "door", and a search of only spaces shows the whole list
        // again.
        search(words, "DO");
        assertEquals(Arrays.asList("door"), texts(words.findViewById(R.id.lstList), R.id.bottomtext));
        search(words, "  ");
        assertEquals(WORDS_AZ, texts(words.findViewById(R.id.lstList), R.id.bottomtext));

        IVActivity verbs = AppTestSupport.openFromMenu(main, 10, IVActivity.class);
        ListView list = verbs.findViewById(R.id.lstList);
        // "TA" matches "take" alone, "money" matches no base form and empties the list, and spaces
        // bring back all seven verbs.
        search(verbs, "TA");
        assertEquals(Arrays.asList("take"), texts(list, R.id.toptext));
        search(verbs, "money");
        assertEquals(0, list.getCount());
        search(verbs, "  ");
        assertEquals(VERBS, texts(list, R.id.toptext));
    }

    /**
     * Only the text is set, with no search button pressed, so these screens must filter as the
     * text changes.
     */
    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.txtSearch)).setText(text);
    }

    /** Presses the listen button of a row. */
    private static void listen(ListView list, int position) {
        // Clicks the listen button inside the row view that the list builds for that position.
        row(list, position).findViewById(R.id.cmdListen).performClick();
    }
}
