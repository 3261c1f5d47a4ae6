/*
 * A runnable walk-through that drives four public SDK features under Robolectric and prints each
 * result instead of asserting it. It requests one banner through a network adapter and polls the
 * main looper until the listener writes into a buffer. It parses a small VAST document into a
 * VideoAd, passes a push message to the messaging service and reads back the notification that was
 * posted, then measures a rotated layout that holds one child. The steps do not depend on one
 * another; only the banner step is asynchronous, and all of them use the activity built at the
 * start.
 */
package com.elbelor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import com.elbelor.sdk.ad.AdFlowController;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.ad.vast.VideoAd;
import com.elbelor.sdk.push.FcmMessagingService;
import com.elbelor.sdk.ui.view.RotatableLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * The SDK's example: a caller's part of its public jobs, each result printed. Run it with
 * `mvn -B test -Dtest=SdkExample`; its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Filled by the banner listener on either outcome; the polling loop runs until it is no longer
     * empty.
     */
    private final StringBuilder banner = new StringBuilder();

    @Test
    public void run() throws Exception {
        // This one set-up activity is the context for the ad request, the notification manager and
        // the layout.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A banner through one network
        AdAdapter facebook = AdAdapterSelector.getInstance().getAdAdapter("facebook");
        // The false last argument of AdRequestOptions is the flag that BannerFlowTest shows makes
        // the listener hear of a fill only after assets are cached; the passback item asks for a
        // 320x50 placement.
        new AdFlowController(new AdRequestOptions(activity, "home_banner", AdDimension.BANNER, new AdListener() {
            public void adPrepared(AdContainer container) {
                banner.append("adPrepared, placement " + container.placement + ", " + container.ads.size() + " ad(s)");
            }

            public void adNotFound() {
                banner.append("adNotFound");
            }
        }, false)).requestAd(facebook, new PassbackItem(facebook, "1234567890_1234567890", "home_banner", 320, 50, "", 0, false));
        // Polls up to 500 times, roughly five seconds, running queued main-looper work each round
        // so callbacks posted there can reach the listener.
        for (int i = 0; i < 500 && banner.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Prints an empty result if neither callback arrived within the limit.
        System.out.println("Banner: " + banner);

        // A VAST Ad element
        String xml = "<VAST><Ad id='42'><InLine><AdSystem version='1.0'>ElbeLor</AdSystem><AdTitle>Sale</AdTitle>"
                + "<Impression>http://example.com/imp</Impression><Creatives><Creative sequence='1'/></Creatives></InLine></Ad></VAST>";
        XPath xPath = XPathFactory.newInstance().newXPath();
        Node doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // VideoAd receives the Ad node found by /VAST/Ad together with the XPath object used to
        // read it.
        VideoAd ad = new VideoAd((Node) xPath.evaluate("/VAST/Ad", doc, XPathConstants.NODE), xPath);
        System.out.println("VAST: id " + ad.id + ", wrapper " + ad.isWrapper + ", " + ad.adSystemName + " " + ad.adSystemVersion
                + ", title " + ad.adTitle + ", impression " + ad.impressionTracking.uri + ", creatives " + ad.creativeList.size());

        // An FCM message
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        // The data map holds key vp with value id=1, alongside a title and a body.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("vp", "id=1"), "New lesson", "Ordering coffee"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if the service posted no notification.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        System.out.println("Push: title \"" + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                + "\", text \"" + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");

        // A child rotated by 90 degrees
        RotatableLayout layout = new RotatableLayout(activity);
        layout.addView(new View(activity), new LayoutParams(200, 50));
        // The rotation is set before measuring so the printed size reflects it; the 480 AT_MOST
        // spec only caps both sides.
        layout.setCustomRotation(90);
        int spec = MeasureSpec.makeMeasureSpec(480, MeasureSpec.AT_MOST);
        layout.measure(spec, spec);
        System.out.println("Rotated by 90: a 200x50 child measures " + layout.getMeasuredWidth() + "x" + layout.getMeasuredHeight());
    }
}
