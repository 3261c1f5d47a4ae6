/*
 * Checks how VideoAd reads one VAST Ad element. Each test builds XML, turns it into its root
 * element with node(), and hands that element with the shared XPath to the VideoAd constructor. It
 * then reads the public fields, using text() and ids() to flatten trackings and creative groups
 * into single strings. The tests cover an InLine ad with every field, the sorting and grouping of
 * creatives by sequence, and a Wrapper ad.
 */
package com.elbelor.sdk.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    /**
     * One XPath serves both node() and every VideoAd under test.
     */
    private final XPath xPath = XPathFactory.newInstance().newXPath();

    @Test
    public void parsesInLineAd() throws Exception {
        VideoAd ad = new VideoAd(node("<Ad id='a1' sequence='2'><InLine>"
                + "<AdSystem version='4.0'>Sys</AdSystem><AdTitle>Title</AdTitle><Description>Desc</Description>"
                + "<Advertiser>Shop</Advertiser><Error>http://e</Error><Survey>http://s</Survey>"
                + "<Impression id='i1'> http://imp </Impression>"
                + "<ViewableImpression><Viewable id='v1'>http://view</Viewable></ViewableImpression>"
                + "<Pricing model='CPM' currency='EUR'>1</Pricing>"
                + "<Creatives><Creative id='c1' sequence='1'/><Creative id='c2' sequence='2' AdID='x'/></Creatives>"
                + "<Extensions><Extension type='other'><Note>no</Note></Extension><Extension type='elbelor'>"
                + "<CustomTracking><Tracking event='start'>http://start</Tracking>"
                + "<Tracking event='bogus'>http://bogus</Tracking></CustomTracking>"
                + "<Skip offset='5'>yes</Skip></Extension></Extensions></InLine></Ad>"), xPath);
        // Fields are joined with spaces, so a null prints as "null": an InLine ad is expected to
        // have no adTagUri.
        assertEquals("a1 2 false Sys 4.0 Title Desc Shop http://e http://s null CPM EUR", String.join(" ", ad.id,
                "" + ad.sequence, "" + ad.isWrapper, ad.adSystemName, ad.adSystemVersion, ad.adTitle, ad.adDescription,
                ad.advertiserName, ad.errorUri, ad.surveyUri, ad.adTagUri, ad.pricingModel, ad.pricingCurrency));
        // The spaces around the impression URI are expected to be trimmed.
        assertEquals("Impression i1 http://imp", text(ad.impressionTracking));
        assertEquals("ViewableImpression v1 http://view", text(ad.viewableImpressionTracking));
        assertEquals("[[c1], [c2]]", ids(ad.creativeList));
        // Only the start entry is expected to be kept; the one with event 'bogus' is dropped,
        // leaving one entry.
        assertEquals(1, ad.customTrackings.size());
        assertEquals("start null http://start", text(ad.customTrackings.get(Tracking.Event.start)));
        // A TreeMap sorts the keys so the text does not depend on map order. Only the elbelor
        // extension's Skip text and its offset attribute are expected, not the other extension's
        // Note.
        assertEquals("{Skip=yes, Skip/offset=5}", new java.util.TreeMap<>(ad.extensionAttributes).toString());
    }

    @Test
    public void creativesSortedByFullSequenceAndGroupedWhenAdjacent() throws Exception {
        VideoAd sorted = new VideoAd(node("<Ad><InLine><Creatives><Creative id='b' sequence='2'/>"
                + "<Creative id='a' sequence='1'/><Creative id='c' sequence='2'/></Creatives></InLine></Ad>"), xPath);
        // Every creative has a sequence here, so they are sorted by it and equal sequences share a
        // group: b(2), a(1), c(2) gives [[a], [b, c]].
        assertEquals("[[a], [b, c]]", ids(sorted.creativeList));
        VideoAd unsorted = new VideoAd(node("<Ad><InLine><Creatives><Creative id='b' sequence='2'/>"
                + "<Creative id='a'/><Creative id='c' sequence='2'/></Creatives></InLine></Ad>"), xPath);
        // Once one creative lacks a sequence, document order is kept. b and c share sequence 2 but
        // are not adjacent, so they stay in separate groups.
        assertEquals("[[b], [a], [c]]", ids(unsorted.creativeList));
    }

    @Test
    public void wrapperReadsAdTagUriAndNoSurvey() throws Exception {
        VideoAd ad = new VideoAd(node("<Ad id='w'><Wrapper><Survey>http://s</Survey>"
                + "<VASTAdTagURI>http://next.xml</VASTAdTagURI></Wrapper></Ad>"), xPath);
        assertTrue(ad.isWrapper);
        assertEquals("http://next.xml", ad.adTagUri);
        // A Survey inside a Wrapper is expected to be ignored.
        assertNull(ad.surveyUri);
    }

    private Node node(String xml) throws Exception {
        Node doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // VideoAd takes the root element, not the Document.
        return (Node) xPath.evaluate("/*", doc, XPathConstants.NODE);
    }

    private static String text(Tracking tracking) {
        return tracking.event + " " + tracking.id + " " + tracking.uri;
    }

    private static String ids(List<Set<Creative>> groups) {
        // Ids are sorted within each group because a Set gives no fixed order.
        return groups.stream().map(group -> group.stream().map(c -> c.id).sorted().collect(Collectors.toList()))
                .collect(Collectors.toList()).toString();
    }
}
