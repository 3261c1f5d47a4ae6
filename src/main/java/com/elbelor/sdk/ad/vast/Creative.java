/*
 * Reads the id, sequence and AdID attributes of one Creative node through XPath into public
 * fields, and compares two creatives by all three values.
 */
package com.elbelor.sdk.ad.vast;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * Parsed form of one VAST Creative element. Missing attributes give empty strings, as with
 * VideoAd.
 */
public class Creative {

    public String id;
    /**
     * 0 when the sequence attribute is missing or not a number.
     */
    public int sequence;
    public String adId;

    public Creative(Node creativeNode, XPath xPath) throws XPathExpressionException {
        id = xPath.evaluate("@id", creativeNode);
        try {
            // XPath gives an empty string for a missing attribute, so a missing or non-numeric
            // sequence throws here and falls back to 0. The trim lets " 2 " parse as 2.
            sequence = Integer.parseInt(xPath.evaluate("@sequence", creativeNode).trim());
        } catch (NumberFormatException e) {
            sequence = 0;
        }
        adId = xPath.evaluate("@AdID", creativeNode);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Creative)) {
            return false;
        }
        Creative that = (Creative) o;
        return sequence == that.sequence
                && (id == null ? that.id == null : id.equals(that.id))
                && (adId == null ? that.adId == null : adId.equals(that.adId));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal creatives always hash alike.
        // For example, id "a", adId "" and sequence 1 give (97*31+0)*31+1 = 93218.
        int result = (id != null) ? id.hashCode() : 0;
        result = 31 * result + ((adId != null) ? adId.hashCode() : 0);
        result = 31 * result + sequence;
        return result;
    }
}
