/*
 * Static helpers that run XPath queries against DOM nodes and read attribute and text values for
 * the model classes. The required variants let null nodes or bad numbers surface as exceptions.
 * The Optional variants turn a missing node, a failed query or a non-numeric value into null, 0 or
 * a skipped entry. getTrackers groups TrackingEvents children into lists keyed by event name.
 */
package com.belbelix.sdk.vastparser.model;

import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

    /**
     * Null at each step: no node, a node without attributes, or no attribute of that name all
     * yield null; the text is not trimmed.
     */
    static String getAttribute(@Nullable final Node node, final String name) {
        String attribute = null;

        if (node != null) {
            final NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                final Node attrNode = attributes.getNamedItem(name);
                if (attrNode != null) {
                    attribute = attrNode.getTextContent();
                }
            }
        }

        return attribute;
    }

    static int getAttributeInt(@Nullable final Node node, final String name) {
        // Integer.parseInt(null) throws NumberFormatException, so a missing attribute fails here.
        return Integer.parseInt(getAttribute(node, name));
    }

    static Node getNode(final XPath xPath, final Object item, final String query)
            throws XPathExpressionException {
        // NODE returns the first match in document order, or null when none match.
        return (Node) xPath.evaluate(query, item, XPathConstants.NODE);
    }

    static NodeList getNodeList(final XPath xPath, final Object item, final String query)
            throws XPathExpressionException {
        return (NodeList) xPath.evaluate(query, item, XPathConstants.NODESET);
    }

    static String getNodeValue(final XPath xPath, final Object item, final String query)
            throws XPathExpressionException {
        // No null check: a query that matches nothing makes getValue throw.
        return getValue(getNode(xPath, item, query));
    }

    static int getNodeValueInt(final XPath xPath, final Object item, final String query)
            throws XPathExpressionException {
        return Integer.parseInt(getNodeValue(xPath, item, query));
    }

    static List<String> getNodeValueList(final XPath xPath, final Object item, final String query)
            throws XPathExpressionException {
        // Unlike the optional variant, the node list is used without a null check and empty
        // strings are kept.
        final NodeList nodeList = getNodeList(xPath, item, query);

        final List<String> nodeValueList = new ArrayList<>();

        final int nodeListLength = nodeList.getLength();
        for (int i = 0; i < nodeListLength; i++) {
            nodeValueList.add(getValue(nodeList.item(i)));
        }

        return nodeValueList;
    }

    static int getOptionalAttributeInt(@Nullable final Node node, final String name) {
        int optionalInt;

        try {
            // The attribute is not trimmed, so "300" gives 300 while " 300", "auto" or a missing
            // attribute gives 0.
            optionalInt = Integer.parseInt(getAttribute(node, name));
        } catch (final NumberFormatException e) {
            optionalInt = 0;
        }

        return optionalInt;
    }

    static String getOptionalNodeValue(final XPath xPath, final Object item, final String query) {
        Node node;

        // An invalid query is treated the same as no match.
        try {
            node = getNode(xPath, item, query);
        } catch (final XPathExpressionException e) {
            node = null;
        }

        return node != null ? node.getTextContent().trim() : null;
    }

    static int getOptionalNodeValueInt(final XPath xPath, final Object item, final String query) {
        int optionalInt;

        try {
            // The text is already trimmed, so " 64 " gives 64; no match gives null and thus 0.
            optionalInt = Integer.parseInt(getOptionalNodeValue(xPath, item, query));
        } catch (final NumberFormatException ignore) {
            optionalInt = 0;
        }

        return optionalInt;
    }

    static List<String> getOptionalNodeValueList(final XPath xPath, final Object item, final String query)
            throws XPathExpressionException {
        final NodeList nodeList = getNodeList(xPath, item, query);

        final List<String> nodeValueList = new ArrayList<>();

        if (nodeList != null) {
            final int nodeListLength = nodeList.getLength();
            for (int i = 0; i < nodeListLength; i++) {
                final String nodeValue = getOptionalValue(nodeList.item(i));

                // Entries that are blank after trimming are dropped, so the list may be shorter
                // than the node list.
                if (!TextUtils.isEmpty(nodeValue)) { nodeValueList.add(nodeValue); }
            }
        }

        return nodeValueList;
    }

    static String getOptionalValue(final Node node) {
        String value;

        // Any exception, including one from a null node, yields null.
        try {
            value = node.getTextContent().trim();
        } catch (final NullPointerException e) {
            value = null;
        } catch (final Exception e) {
            value = null;
        }

        return value;
    }

    static Map<String, List<String>> getTrackers(final XPath xPath, final Node node)
            throws XPathExpressionException {
        final Map<String, List<String>> trackers = new HashMap<>();

        final NodeList trackingEventsNodeList = getNodeList(xPath, node, "TrackingEvents/*");
        final int nodeListLength = trackingEventsNodeList.getLength();

        for (int i = 0; i < nodeListLength; i++) {
            final Node eventNode = trackingEventsNodeList.item(i);

            final String event = getAttribute(eventNode, "event");

            String eventKey;

            // A progress event with offset "00:00:05" gets the key "progress_00:00:05". Without an
            // offset the key becomes "progress_null", and a missing event attribute gives a null
            // key.
            if ("progress".equals(event)) {
                // progress is mapped to format: progress_{offset}
                final String offset = getAttribute(eventNode, "offset");
                eventKey = event + "_" + offset;
            } else {
                eventKey = event;
            }

            final List<String> trackingList;

            // Repeated keys append to one list, so two "start" trackers give one key with two URLs
            // in document order.
            if (trackers.containsKey(eventKey)) {
                trackingList = trackers.get(eventKey);
            } else {
                trackingList = new ArrayList<>();
            }

            trackingList.add(getValue(eventNode));
            trackers.put(eventKey, trackingList);
        }

        return trackers;
    }

    /**
     * Throws on a null node; the text content is trimmed.
     */
    static String getValue(final Node node) {
        return node.getTextContent().trim();
    }
}
