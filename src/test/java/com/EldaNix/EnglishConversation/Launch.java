package com.EldaNix.EnglishConversation;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelor.sdk.ElbeLor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubserver.StaticServer;

/**
 * The start: runs the app under Robolectric, its host, from the launcher SplashTheme with the
 * stand-in server of stubs/ running, waits the splash out and prints the screen it lands on; the
 * screen is also drawn to target/start.png. Run it with `mvn -B test -Dtest=Launch`: its name keeps
 * it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        StaticServer server = AppTestSupport.startServer(AppTestSupport.SERVER_FILES);
        try {
            AppTestSupport.registerMedia();
            SplashTheme splash = Robolectric.buildActivity(SplashTheme.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            MainActivity main = AppTestSupport.next(splash, MainActivity.class);
            AppTestSupport.waitUntil(() -> ElbeLor.getInstance().hasCachedInterstitial("main_full"));

            TextView title = main.findViewById(R.id.txtTitle);
            ListView list = main.findViewById(R.id.lstList);
            System.out.println("== " + main.getClass().getSimpleName() + ": " + title.getText());
            for (int i = 0; i < list.getCount(); i++) {
                MyMenuItem item = (MyMenuItem) list.getItemAtPosition(i);
                System.out.println(String.format("%2d. %s - %s", i + 1, item.text, item.desc));
            }
            System.out.println("Interstitial main_full cached through the SDK's chain: "
                    + ElbeLor.getInstance().hasCachedInterstitial("main_full"));

            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to " + png.getPath());
        } finally {
            server.stop();
        }
    }
}
