/*
 * Turns one VAST Ad element into plain public fields by evaluating XPath expressions against its
 * InLine or Wrapper child. The constructor does all the work in a fixed order. It reads the id,
 * sequence and descriptive metadata, then the impression and viewable-impression URLs. Next it
 * parses each Creative, sorts them by sequence when every creative has one, and groups runs of
 * equal sequence into sets. Last come the wrapper-only or inline-only fields, pricing, and the
 * children of the extension typed 'elbelor'. Equality compares only the id.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VideoAd {

    public String id;
    public boolean isWrapper;
    public int sequence;

    public String advertiserName;
    public String adSystemVersion;
    public String adSystemName;
    public String adTitle;
    public String adDescription;
    public String adTagUri;
    public Tracking impressionTracking;
    public Tracking viewableImpressionTracking;
    public String errorUri;

    public List<Set<Creative>> creativeList;

    public String surveyUri;
    public List<VideoAd> wrapperEntries;

    public String pricingModel;
    public String pricingCurrency;

    public Map<Tracking.Event, Tracking> customTrackings;

    public Map<String, String> extensionAttributes;

    public VideoAd(Node adNode, XPath xPath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException, Impression.ImpressionParseException {
        id = xPath.evaluate("@id", adNode);

        // Precondition: the Ad node needs an InLine or Wrapper child, because a null result here
        // makes the next line throw NullPointerException.
        Node vastNode = (Node) xPath.evaluate("InLine|Wrapper", adNode, XPathConstants.NODE);
        isWrapper = "Wrapper".equals(vastNode.getNodeName());

        try {
            // XPath yields an empty string for a missing attribute, so a missing or non-numeric
            // sequence makes parseInt throw and leaves sequence at 0.
            sequence = Integer.parseInt(xPath.evaluate("@sequence", adNode));
        } catch (NumberFormatException e) {
            sequence = 0;
        }

        advertiserName = xPath.evaluate("Advertiser", vastNode);
        adSystemVersion = xPath.evaluate("AdSystem/@version", vastNode);
        adSystemName = xPath.evaluate("AdSystem", vastNode);
        adTitle = xPath.evaluate("AdTitle", vastNode);
        adDescription = xPath.evaluate("Description", vastNode);

        // The string form of a node-set is the text of its first node, so only the first
        // Impression is used, and it is empty when there is none.
        String impressionVal = xPath.evaluate("Impression", vastNode);
        String impressionIdVal = xPath.evaluate("Impression/@id", vastNode);
        if (impressionVal != null) {
            impressionVal = impressionVal.trim();
        }

        String viewableImpressionVal = xPath.evaluate("ViewableImpression/Viewable", vastNode);
        String viewableImpressionIdVal = xPath.evaluate("ViewableImpression/Viewable/@id", vastNode);
        if (viewableImpressionVal != null) {
            viewableImpressionVal = viewableImpressionVal.trim();
        }

        // The Tracking is built only when the trimmed URL is non-empty, so impressionTracking
        // stays null for an ad without an impression URL.
        if (StringUtils.isNotEmpty(impressionVal)) {
            impressionTracking = new Tracking(Tracking.Event.Impression, impressionIdVal, impressionVal);
        }

        if (StringUtils.isNotEmpty(viewableImpressionVal)) {
            viewableImpressionTracking = new Tracking(Tracking.Event.ViewableImpression, viewableImpressionIdVal, viewableImpressionVal);
        }

        errorUri = xPath.evaluate("Error", vastNode);

        List<Creative> creatives = new ArrayList<>();
        NodeList creativeList = (NodeList) xPath.evaluate("Creatives/Creative", vastNode, XPathConstants.NODESET);
        boolean hasNotSettedSequence = false;
        for (int i = 0; i < creativeList.getLength(); i++) {
            Node creativeNode = creativeList.item(i);

            Creative creative = new Creative(creativeNode, xPath);
            creatives.add(creative);

            // One creative with a zero or negative sequence is enough to keep the whole list in
            // document order.
            if (creative.sequence <= 0)
                hasNotSettedSequence = true;
        }

        // Sort by sequence only when every creative has one
        if (!hasNotSettedSequence) {
            // Collections.sort is stable, so creatives with equal sequence keep their document
            // order; sequences 2,1,2 become 1,2,2.
            Collections.sort(creatives, new Comparator<Creative>() {
                @Override
                public int compare(Creative lhs, Creative rhs) {
                    if (lhs.sequence < rhs.sequence)
                        return -1;
                    else if (lhs.sequence > rhs.sequence)
                        return 1;
                    else
                        return 0;
                }
            });
        }

        // Group consecutive creatives sharing the same sequence
        this.creativeList = new ArrayList<>();
        // Only adjacent creatives are grouped, so the result depends on the sort above: sorted
        // 1,2,2 gives [{1},{2,2}], while unsorted 1,0,1 gives [{1},{0},{1}]. HashSet keeps no
        // order inside a group.
        for (Creative creative : creatives) {
            Set<Creative> set;
            if (this.creativeList.isEmpty()) {
                set = new HashSet<>();
                this.creativeList.add(set);
            } else {
                set = this.creativeList.get(this.creativeList.size() - 1);
                if (!set.isEmpty()) {
                    // Every member of a set shares one sequence, so any member can stand for the
                    // group.
                    Creative previous = set.iterator().next();
                    if (previous.sequence != creative.sequence) {
                        set = new HashSet<>();
                        this.creativeList.add(set);
                    }
                }
            }

            set.add(creative);
        }


        // Only one of surveyUri and adTagUri is read, depending on the ad type, and the other
        // stays null.
        if (!isWrapper) {
            surveyUri = xPath.evaluate("Survey", vastNode);
        } else {
            adTagUri = xPath.evaluate("VASTAdTagURI", vastNode);
        }

        pricingModel = xPath.evaluate("Pricing/@model", vastNode);
        pricingCurrency = xPath.evaluate("Pricing/@currency", vastNode);

        customTrackings = new HashMap<>();
        // Trackings with an Unknown event are dropped, and a later Tracking for the same event
        // replaces an earlier one in the map.
        NodeList customTrackingList = (NodeList) xPath.evaluate("Extensions/Extension[@type='elbelor']/CustomTracking/Tracking", vastNode, XPathConstants.NODESET);
        for (int i = 0; i < customTrackingList.getLength(); i++) {
            Node trackingNode = customTrackingList.item(i);
            Tracking tracking = new Tracking(trackingNode, xPath);
            if (tracking.event != Tracking.Event.Unknown)
                customTrackings.put(tracking.event, tracking);
        }

        extensionAttributes = new HashMap<>();
        // Each child element except CustomTracking is flattened into the map: <Foo bar="x">y</Foo>
        // gives "Foo" -> "y" and "Foo/bar" -> "x". getTextContent includes the text of nested
        // elements, and a repeated element name overwrites earlier entries.
        NodeList extensionNodes = (NodeList) xPath.evaluate("Extensions/Extension[@type='elbelor']/*", vastNode, XPathConstants.NODESET);
        if (extensionNodes != null) {
            for (int j = 0; j < extensionNodes.getLength(); j++) {
                Node node = extensionNodes.item(j);
                if (StringUtils.isSameIgnoreCase(node.getNodeName(), "CustomTracking")) {
                    continue;
                }
                if (StringUtils.isNotEmpty(node.getTextContent())) {
                    extensionAttributes.put(node.getNodeName(), node.getTextContent());
                }
                if (node.getAttributes() != null && node.getAttributes().getLength() > 0) {
                    int length = node.getAttributes().getLength();
                    for (int i = 0; i < length; i++) {
                        Node item = node.getAttributes().item(i);
                        String key = node.getNodeName() + "/" + item.getNodeName();
                        extensionAttributes.put(key, item.getNodeValue());
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoAd)) {
            return false;
        }

        VideoAd that = (VideoAd)o;
        // An ad without an id attribute gets an empty id, so any two such ads compare equal.
        return this.id.equals(that.id);
    }
}
