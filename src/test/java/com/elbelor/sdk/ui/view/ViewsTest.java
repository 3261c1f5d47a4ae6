/*
 * Checks RotatableLayout and VPWebViewClient. The layout tests turn one shared layout and its
 * 100x40 child through rotate(), which measures and lays it out and reports the layout's size and
 * the child's bounds. They then draw into a bitmap or dispatch a touch to the child. NATIVE
 * graphics mode makes the drawing produce real pixels. The web view test records each URL passed
 * to loadUrl and steps the main looper to time the MRAID events.
 */
package com.elbelor.sdk.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> touches = new ArrayList<>();

    /** A 100x40 child that marks its top-left corner red. */
    private final View child = new View(activity) {
        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            canvas.drawRect(0, 0, 10, 10, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touches.add(Math.round(event.getX()) + "," + Math.round(event.getY()));
            // Consuming the event lets dispatchTouchEvent return true.
            return true;
        }
    };

    private final RotatableLayout layout = new RotatableLayout(activity);

    {
        // The instance initializer runs after the field initializers above, so both child and
        // layout exist here.
        layout.addView(child, new LayoutParams(100, 40));
    }

    @Test
    public void rotatableLayoutTurnsItsChildBy90Degrees() {
        // At 90° width and height swap to 40x100. The child keeps 100x40 and is centred: left
        // (40-100)/2 = -30, top (100-40)/2 = 30.
        assertEquals("40x100 -30,30,70,70", rotate(90));
        Bitmap bitmap = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // The red corner lands top right, so the turn is clockwise; (5,95) is where a
        // counter-clockwise turn would put it.
        assertEquals(Color.RED, bitmap.getPixel(35, 5));
        assertTrue(bitmap.getPixel(5, 95) != Color.RED);
    }

    @Test
    public void rotatableLayoutSizesAt0And45Degrees() {
        assertEquals("100x40 0,0,100,40", rotate(0));
        // At 45° the turned 100x40 child spans about 140·cos45° ≈ 99 each way, and the unturned
        // child is centred in that box.
        assertEquals("99x99 0,29,100,69", rotate(45));
    }

    @Test
    public void rotatableLayoutMapsTouchesOntoTheTurnedChild() {
        rotate(90);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 35, 5, 0);
        assertTrue(layout.dispatchTouchEvent(down));
        // (35,5) is where the red corner was drawn, and it reaches the child as its own (5,5).
        assertEquals(Arrays.asList("5,5"), touches);
        // The event's coordinates are back as given once dispatch returns.
        assertEquals("35.0,5.0", down.getX() + "," + down.getY());
    }

    /** Turns, measures within 300x300 and lays out: the layout's size and the child's bounds. */
    private String rotate(float degrees) {
        layout.setCustomRotation(degrees);
        // Without this, measure() with an unchanged spec can reuse the earlier result and miss the
        // new angle.
        layout.requestLayout();
        // AT_MOST lets the layout pick its own size, up to 300.
        int spec = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        layout.measure(spec, spec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        return layout.getWidth() + "x" + layout.getHeight() + " " + child.getLeft() + "," + child.getTop() + ","
                + child.getRight() + "," + child.getBottom();
    }

    @Test
    public void webViewClientSendsMraidEventsWhenPageFinishes() {
        List<String> urls = new ArrayList<>();
        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                // Dropping the bridge prefix leaves only the call itself for the assertions.
                urls.add(url.replace("javascript:window.mraidbridge && window.mraidbridge.", ""));
                super.loadUrl(url);
            }
        };
        activity.setContentView(webView);
        new VPWebViewClient(webView, activity).onPageFinished(webView, "http://ad");
        assertEquals(4, urls.size());
        assertEquals("fireChangeEvent({\"state\":\"loading\"})", urls.get(0));
        // The sizes depend on the emulated screen, so only the shape is matched.
        assertTrue(urls.get(1), urls.get(1).matches("fireChangeEvent\\(\\{\"placementType\":\"interstitial\",\"viewable\":true,"
                + "\"maxSize\":\\{\"width\":\\d+,\"height\":\\d+},\"screenSize\":\\{.*}}\\)"));
        assertEquals("fireChangeEvent({\"supports\":{\"sms\":false,\"calendar\":false,\"storePicture\":false,"
                + "\"inlineVideo\":true,\"blockCampaign\":true,\"floatVideo\":true}})", urls.get(2));
        assertEquals("fireChangeEvent({\"state\":\"default\"})", urls.get(3));
        // The ready event waits 100 ms on the main looper: nothing new at 99 ms, one more call at
        // 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(4, urls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // The shadow keeps the full URL that reached the base loadUrl.
        assertEquals("javascript:window.mraidbridge && window.mraidbridge.fireReadyEvent()", shadowOf(webView).getLastLoadedUrl());
        assertEquals(5, urls.size());
    }
}
