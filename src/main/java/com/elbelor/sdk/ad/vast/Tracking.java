package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.util.StringUtils;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

/**
 * A tracking URI and the event it is fired for.
 */
public class Tracking {

    /**
     * Impression and ViewableImpression come from their own VAST elements, Unknown stands for an
     * event name this SDK does not know, and the rest are the names used in the event attribute
     * of a VAST Tracking element.
     */
    public enum Event {
        Impression,
        ViewableImpression,
        Unknown,
        creativeView,
        start,
        firstQuartile,
        midpoint,
        thirdQuartile,
        complete,
        mute,
        unmute,
        pause,
        rewind,
        resume,
        fullscreen,
        exitFullscreen,
        expand,
        collapse,
        acceptInvitation,
        close,
        skip,
        progress;

        /**
         * Matches the name ignoring case and surrounding spaces; anything else gives Unknown.
         */
        public static Event fromName(String name) {
            if (name != null) {
                String trimmed = name.trim();
                for (Event event : values()) {
                    if (event.name().equalsIgnoreCase(trimmed)) {
                        return event;
                    }
                }
            }
            return Unknown;
        }
    }

    public final Event event;
    /**
     * Null when the tracking has no id.
     */
    public final String id;
    public final String uri;

    public Tracking(Event event, String id, String uri) {
        this.event = event;
        this.id = id;
        this.uri = uri;
    }

    /**
     * Reads a Tracking element: its event attribute, its optional id attribute, and its trimmed
     * text as the URI.
     */
    public Tracking(Node trackingNode, XPath xPath) throws XPathExpressionException {
        event = Event.fromName(xPath.evaluate("@event", trackingNode));
        String idValue = xPath.evaluate("@id", trackingNode);
        id = StringUtils.isNotEmpty(idValue) && idValue.trim().length() > 0 ? idValue.trim() : null;
        String text = xPath.evaluate(".", trackingNode);
        uri = (text != null) ? text.trim() : "";
    }
}
