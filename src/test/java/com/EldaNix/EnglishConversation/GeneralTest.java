/*
 * Robolectric tests of the General helpers and the main menu rows: guide texts read from assets,
 * file-name helpers, byte-count formatting, cache folder size and deletion, the saved streaming
 * setting, the bundled database, and rows built from menu.json. setUp sets the static
 * USING_STREAMING_AUDIO flag to true before each test, so every test starts from the same value.
 */
package com.EldaNix.EnglishConversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        General.USING_STREAMING_AUDIO = true;
    }

    @Test
    public void guidesReadTheirTextsFromAssets() {
        General.createGuides();
        assertEquals(7, General.guide_list.size());
        for (int id = 1; id <= 7; id++) {
            Guide guide = General.getGuideDetail(id);
            String text = General.readContentFile(context, guide.Content);
            // Each guide text must open with its title on its own line, compared ignoring case.
            // The title is the assertion message, so a failure names the guide.
            assertTrue(guide.Title, text.toLowerCase().startsWith(guide.Title.toLowerCase() + "\n"));
        }
        assertEquals("Tongue Twisters", General.getGuideDetail(7).Title);
        // Guide ids run from 1 to 7, so 8 has none, and a missing asset reads as an empty string
        // rather than failing.
        assertNull(General.getGuideDetail(8));
        assertEquals("", General.readContentFile(context, "guides/missing.txt"));
    }

    @Test
    public void fileNames() {
        assertEquals("07.txt", General.toFileName(7));
        assertEquals("12.txt", General.toFileName(12));
        // Only the part after the final slash is kept, and a name with no slash comes back
        // unchanged.
        assertEquals("01.mp3", General.getFileName("http://localhost:8765/audio/normal/01.mp3"));
        assertEquals("hello.mp3", General.getFileName("hello.mp3"));
    }

    @Test
    public void humanReadableByteCount() {
        assertEquals("999 B", General.humanReadableByteCount(999, true));
        // With SI units the step is 1000, so 1500 / 1000 gives "1.5 kB". Without them it is 1024,
        // so 1023 stays in bytes and 1536 / 1024 gives "1.5 KiB".
        assertEquals("1.5 kB", General.humanReadableByteCount(1500, true));
        assertEquals("2.5 MB", General.humanReadableByteCount(2_500_000, true));
        assertEquals("1023 B", General.humanReadableByteCount(1023, false));
        assertEquals("1.5 KiB", General.humanReadableByteCount(1536, false));
    }

    @Test
    public void dirSizeCountsNestedFilesAndDeleteCacheOnlyDirectOnes() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "FBDailyEnglish");
        // Empties the folder first, so the size starts at zero whatever was there before.
        General.deleteCache();
        assertEquals(0, General.dirSize(folder));
        new File(folder, "slow100/deep").mkdirs();
        Files.write(new File(folder, "01.mp3").toPath(), new byte[100]);
        Files.write(new File(folder, "slow100/01.mp3").toPath(), new byte[20]);
        Files.write(new File(folder, "slow100/deep/02.mp3").toPath(), new byte[3]);
        // The sum is 100 + 20 + 3, so dirSize counts files in subfolders at any depth.
        assertEquals(123, General.dirSize(folder));
        General.deleteCache();
        assertFalse(new File(folder, "01.mp3").exists());
        // Only the top-level file was deleted, so the 20 + 3 bytes in subfolders remain.
        assertEquals(23, General.dirSize(folder));
    }

    @Test
    public void readConfigKeepsValueUntilOneIsSaved() {
        General.USING_STREAMING_AUDIO = false;
        // Before any save, readConfig leaves the false value alone. After saveConfig has stored
        // false, readConfig overrides the true set in between.
        General.readConfig(context);
        assertFalse(General.USING_STREAMING_AUDIO);
        General.saveConfig(context);
        General.USING_STREAMING_AUDIO = true;
        General.readConfig(context);
        assertFalse(General.USING_STREAMING_AUDIO);
    }

    @Test
    public void createDBHelperOpensTheDatabaseInFiles() throws Exception {
        try (InputStream in = context.getAssets().open("db/data8.db")) {
            // Copies the packaged database into the app's files directory before createDBHelper
            // opens it.
            Files.copy(in, new File(context.getFilesDir(), "data8.db").toPath());
        }
        General.createDBHelper(context);
        assertFalse(General.dbHelper.getCategories().isEmpty());
    }

    @Test
    public void menuJsonRowsShownWithIconFoundByName() {
        ArrayList<Menu> menus = Menu.getMenuFromFile("menu.json", context);
        assertEquals(14, menus.size());
        Menu last = menus.get(13);
        // The fourteenth row carries menu id 8, so a menu id is not the row position.
        assertEquals(8, last.menuId);
        ListView list = new ListView(context);
        list.setAdapter(new MenuAdapter(context, menus));
        View row = list.getAdapter().getView(13, null, list);
        assertEquals("More Free English Apps", ((TextView) row.findViewById(R.id.toptext)).getText().toString());
        assertEquals("Download more helpful apps.", ((TextView) row.findViewById(R.id.bottomtext)).getText().toString());
        ImageView icon = row.findViewById(R.id.icon);
        // The row icon must be built from R.drawable.main.
        assertEquals(R.drawable.main, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
