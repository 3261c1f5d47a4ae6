/*
 * Tests the Settings screen, opened from main menu row 11. The first row shows the size of the
 * cached audio in the FBDailyEnglish folder and deletes it after a confirm dialog; the second row
 * toggles General.USING_STREAMING_AUDIO. The test also checks that a restarted MainActivity reads
 * the toggle back as false. setUp starts the static server, sets streaming back to true and clears
 * the cached interstitial through StartTest.resetAdCache, so every test starts from the same ad
 * state.
 */
package com.EldaNix.EnglishConversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StaticServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StaticServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer(AppTestSupport.SERVER_FILES);
        AppTestSupport.registerMedia();
        General.USING_STREAMING_AUDIO = true;
        StartTest.resetAdCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cacheRowDeletesFolderFilesAndStreamingRowToggles() throws Exception {
        MainActivity main = AppTestSupport.startMain();
        File folder = new File(Environment.getExternalStorageDirectory(), "FBDailyEnglish");
        // Starting MainActivity has already created the folder and its slow100 subfolder. 1500 +
        // 500 bytes = 2000 bytes, which the row shows as "2.0 kB".
        Files.write(new File(folder, "01.mp3").toPath(), new byte[1500]);
        Files.write(new File(folder, "slow100/01.mp3").toPath(), new byte[500]);
        Settings settings = AppTestSupport.openFromMenu(main, 11, Settings.class);
        ListView list = settings.findViewById(R.id.lstSettings);
        assertEquals("Delete cached data", text(list, 0, R.id.txtTitle));
        assertEquals("Cache Size: 2.0 kB", text(list, 0, R.id.txtDesc));

        // Cancelling the dialog leaves the files, so the size is unchanged.
        answer(list, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Cache Size: 2.0 kB", text(list, 0, R.id.txtDesc));
        answer(list, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(folder, "01.mp3").exists());
        // Only the top-level file is deleted. The 500-byte file in slow100 remains, so the size
        // reads "500 B".
        assertEquals("Cache Size: 500 B", text(list, 0, R.id.txtDesc));

        assertEquals("Audio Streaming ENABLED", text(list, 1, R.id.txtTitle));
        assertTrue(text(list, 1, R.id.txtDesc).startsWith("Tap to disable audio streaming."));
        AppTestSupport.tap(list, 1);
        assertFalse(General.USING_STREAMING_AUDIO);
        assertEquals("Audio Streaming DISABLED", text(list, 1, R.id.txtTitle));
        assertTrue(text(list, 1, R.id.txtDesc).startsWith("Tap to enable audio streaming."));

        // The flag is set back to true in memory only. Reading false after the restart shows that
        // the setting was stored and reloaded.
        General.USING_STREAMING_AUDIO = true;
        AppTestSupport.startMain();
        assertFalse(General.USING_STREAMING_AUDIO);
    }

    /**
     * Taps the cache row, checks the confirm message, clicks the given button, then idles the main
     * looper so the posted dismissal and refresh run.
     */
    private static void answer(ListView list, int button) {
        AppTestSupport.tap(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete cached data?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static String text(ListView list, int row, int id) {
        // Idles 50 ms so pending list updates and layout finish. Unlike LessonTest.row, this reads
        // the child actually laid out on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View v = list.getChildAt(row);
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
