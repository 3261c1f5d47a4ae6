package com.EldaNix.EnglishConversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StaticServer;

/**
 * Joins the app as it runs for its users: the stand-in server of stubs/ on the port that
 * url_xml and the audio URLs name, Robolectric's media player as the host's, and the activities
 * started with the intents the app itself sends.
 */
final class AppTestSupport {

    static final int PORT = 8765;
    static final File SERVER_FILES = new File("stubs/server");

    private AppTestSupport() {
    }

    static StaticServer startServer(File root) throws IOException {
        return StaticServer.start(root, PORT);
    }

    /** Serves on PORT a body that breaks off after its first bytes, as a dropped connection does. */
    static HttpServer startBrokenServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(PORT), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        server.start();
        return server;
    }

    /** The host's player plays any data source for two seconds. */
    static void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs start, which begins a download, and closes the screen before the download may end (its
     * AsyncTask waits behind a held one); then lets it end and runs what it posted.
     */
    static <T extends Activity> T closeWhileDownloading(ActivityController<T> screen, Consumer<ActivityController<T>> start) {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        start.accept(screen);
        screen.pause().stop().destroy();
        hold.countDown();
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * Runs start, which streams source, while preparing it fails: nothing plays. Once the source
     * can be prepared, one press of play prepares it again and plays it.
     */
    static void streamFailsThenPlayPreparesAgain(Activity screen, DataSource source, Runnable start) {
        ShadowMediaPlayer.addException(source, new IOException("network"));
        start.run();
        ProgressDialog loading = ReflectionHelpers.getField(screen, "mediaPlayerLoadingBar");
        waitUntil(() -> !loading.isShowing());
        assertFalse(LessonTest.player(screen).isPlaying());

        ShadowMediaPlayer.resetStaticState();
        registerMedia();
        screen.findViewById(R.id.imgPlay).performClick();
        waitUntil(() -> LessonTest.player(screen).isPlaying());
        assertEquals(source, shadowOf(LessonTest.player(screen)).getDataSource());
    }

    /** Starts the main menu and waits until its ads config is handled (the banner is added). */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout banner = main.findViewById(R.id.adViewContainerMain);
        waitUntil(() -> banner.getChildCount() > 0);
        return main;
    }

    /** Taps a list row the way a user does. */
    static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The next activity the given one started, built with that very intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).setup().get();
    }

    /** The same, not yet created, for a test that drives its lifecycle. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent);
    }

    /** Taps a main menu entry and opens the screen it starts. */
    static <T extends Activity> T openFromMenu(MainActivity main, int position, Class<T> type) {
        ListView list = main.findViewById(R.id.lstList);
        tap(list, position);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, type);
    }
}
