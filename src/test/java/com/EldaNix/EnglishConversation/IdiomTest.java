/*
 * Drives the idiom screens under Robolectric, reaching them by taps as a user does. Before each
 * test it makes any media play for two seconds, starts the local server on PORT and opens the main
 * menu. Menu row 3 opens the idiom list and row 4 opens the favourites. The tests cover listed
 * idioms and stars, search and Clear, the detail screen, bookmarks in the database and
 * Next/Previous wrapping. The server is stopped after each test, so the next test can bind the
 * port again.
 */
package com.EldaNix.EnglishConversation;

import static com.EldaNix.EnglishConversation.LessonTest.image;
import static com.EldaNix.EnglishConversation.LessonTest.press;
import static com.EldaNix.EnglishConversation.LessonTest.row;
import static com.EldaNix.EnglishConversation.LessonTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.StaticServer;

/** Idioms, favourite idioms and the idiom detail. */
@RunWith(RobolectricTestRunner.class)
public class IdiomTest {

    /**
     * The full list in display order. Tests index rows into it, so position 2 is "under the
     * weather".
     */
    private static final List<String> ALL = Arrays.asList("break the ice", "piece of cake", "under the weather",
            "hit the books", "call it a day", "once in a blue moon");
    private StaticServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        General.USING_STREAMING_AUDIO = true;
        AppTestSupport.registerMedia();
        server = AppTestSupport.startServer(AppTestSupport.SERVER_FILES);
        main = AppTestSupport.startMain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void idiomsListedWithDescriptionAndStar_searchClearAndOpen() {
        IdiomsListActivity idioms = AppTestSupport.openFromMenu(main, 3, IdiomsListActivity.class);
        ListView list = idioms.findViewById(R.id.lstList);
        assertEquals(ALL, texts(list, R.id.toptext));
        assertEquals("Something that is very easy to do.\nUsed in informal speech.",
                ((TextView) row(list, 1).findViewById(R.id.bottomtext)).getText().toString());
        // A favourite idiom ("break the ice") is drawn with favorite, and one that is not a
        // favourite with infavorite.
        assertEquals(R.drawable.favorite, image(row(list, 0), R.id.favorite));
        assertEquals(R.drawable.infavorite, image(row(list, 1), R.id.favorite));

        ((EditText) idioms.findViewById(R.id.txtSearch)).setText("the b");
        // Search matches the text anywhere in the idiom, so "the b" leaves only "hit the books".
        assertEquals(Arrays.asList("hit the books"), texts(list, R.id.toptext));
        // Row 0 of the filtered list is opened, so the detail shows the filtered idiom, not the
        // first of the full list.
        AppTestSupport.tap(list, 0);
        DetailActivity detail = AppTestSupport.next(idioms, DetailActivity.class);
        assertEquals("IdiomList", detail.getIntent().getStringExtra("TableName"));
        assertEquals("hit the books", name(detail));
        press(idioms, "Clear");
        assertEquals(ALL, texts(list, R.id.toptext));
    }

    @Test
    public void favouriteIdiomsLoadedBehindProgressDialog_searchClearAndOpen() {
        IdiomSearchActivity favourites = AppTestSupport.openFromMenu(main, 4, IdiomSearchActivity.class);
        ListView list = favourites.findViewById(R.id.lstList);
        // The favourites load in the background, so the test waits for an adapter before reading
        // any rows.
        AppTestSupport.waitUntil(() -> list.getAdapter() != null);
        // The loading dialog must be the latest dialog shown, and it is already dismissed once the
        // list is filled.
        assertSame(favourites.progress, ShadowDialog.getLatestDialog());
        assertFalse(favourites.progress.isShowing());
        assertEquals(Arrays.asList("break the ice", "hit the books"), texts(list, R.id.toptext));
        assertEquals(R.drawable.favorite, image(row(list, 1), R.id.favorite));

        ((EditText) favourites.findViewById(R.id.txtSearch)).setText("books");
        assertEquals(Arrays.asList("hit the books"), texts(list, R.id.toptext));
        press(favourites, "Clear");
        assertEquals(2, list.getCount());
        AppTestSupport.tap(list, 1);
        DetailActivity detail = AppTestSupport.next(favourites, DetailActivity.class);
        assertEquals("IdiomList", detail.getIntent().getStringExtra("TableName"));
        assertEquals("hit the books", name(detail));
    }

    @Test
    public void idiomDetail_showsIdiom_starToggles_nextAndPreviousStep() {
        DetailActivity detail = openIdiom(2);
        assertEquals("under the weather", name(detail));
        String text = ((TextView) detail.findViewById(R.id.txtExample)).getText().toString();
        assertTrue(text.startsWith("Feeling a little ill."));
        assertTrue(text.contains("I'm not coming in today because I feel under the weather."));

        detail.findViewById(R.id.imgFavorite).performClick();
        // The idiom at list position 2 is stored under id 3 in IdiomList, and starring it saves
        // bookmark "1".
        assertEquals("1", General.dbHelper.getIdiomBookmarkStatus("IdiomList", 3));
        press(detail, "Next");
        assertEquals("hit the books", name(detail));
        press(detail, "Previous");
        assertEquals("under the weather", name(detail));
        // After moving away and back, the star's tag still reads "1", so the detail shows the
        // saved bookmark again.
        assertEquals("1", detail.findViewById(R.id.imgFavorite).getTag());

        IdiomSearchActivity favourites = AppTestSupport.openFromMenu(main, 4, IdiomSearchActivity.class);
        ListView list = favourites.findViewById(R.id.lstList);
        AppTestSupport.waitUntil(() -> list.getAdapter() != null);
        // The newly starred idiom sits between the two earlier favourites, so favourites follow
        // the full list's order.
        assertEquals(Arrays.asList("break the ice", "under the weather", "hit the books"), texts(list, R.id.toptext));

        detail.findViewById(R.id.imgFavorite).performClick();
        // A second tap on the star clears the bookmark back to "0".
        assertEquals("0", General.dbHelper.getIdiomBookmarkStatus("IdiomList", 3));
    }

    @Test
    public void detailText_newlineMarkersBreakLines_caretsStartBulletedExamples() {
        DetailActivity detail = openIdiom(2);
        // Per the test name, newline markers in the text become line breaks and a caret becomes a
        // U+25CF bullet starting an example line.
        assertEquals("Feeling a little ill.\nOften used to explain why you stay at home.\n\nExample\n"
                        + "I'm not coming in today because I feel under the weather.\n"
                        + "\u25CF She was under the weather all week, but she is fine now.",
                ((TextView) detail.findViewById(R.id.txtExample)).getText().toString());
    }

    @Test
    public void nextAfterLastWrapsToFirst_previousBeforeFirstWrapsToLast() {
        // Position 5 is the last of the six idioms. Next wraps to the first, and Previous from
        // there wraps back to the last.
        DetailActivity detail = openIdiom(5);
        press(detail, "Next");
        assertEquals("break the ice", name(detail));
        press(detail, "Previous");
        assertEquals("once in a blue moon", name(detail));
    }

    @Test
    public void idiomSearchKeepsCase_favouriteSearchIgnoresCase_blankShowsAll() {
        IdiomsListActivity idioms = AppTestSupport.openFromMenu(main, 3, IdiomsListActivity.class);
        ListView list = idioms.findViewById(R.id.lstList);
        EditText search = idioms.findViewById(R.id.txtSearch);
        search.setText("Ice");
        // The idiom list search keeps case, so "Ice" matches nothing; blank input then shows every
        // idiom again.
        assertEquals(0, list.getCount());
        search.setText("  ");
        assertEquals(ALL, texts(list, R.id.toptext));

        IdiomSearchActivity favourites = AppTestSupport.openFromMenu(main, 4, IdiomSearchActivity.class);
        ListView favList = favourites.findViewById(R.id.lstList);
        AppTestSupport.waitUntil(() -> favList.getAdapter() != null);
        ((EditText) favourites.findViewById(R.id.txtSearch)).setText("Ice");
        // The favourites search ignores case, so "Ice" finds "break the ice".
        assertEquals(Arrays.asList("break the ice"), texts(favList, R.id.toptext));
    }

    /**
     * Opens the idiom list from the menu, taps the given row and returns the detail screen that
     * the tap started.
     */
    private DetailActivity openIdiom(int position) {
        IdiomsListActivity idioms = AppTestSupport.openFromMenu(main, 3, IdiomsListActivity.class);
        AppTestSupport.tap(idioms.findViewById(R.id.lstList), position);
        return AppTestSupport.next(idioms, DetailActivity.class);
    }

    private static String name(DetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.txtName)).getText().toString();
    }
}
