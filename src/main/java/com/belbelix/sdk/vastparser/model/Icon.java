/*
 * Builds an icon from its XML element: the static resource text, the first matching icon
 * click-through, click-tracking and view-tracking URLs, and width and height. A static helper maps
 * a node list to one Icon per node.
 */
package com.belbelix.sdk.vastparser.model;

import com.belbelix.sdk.vastparser.VastValidationException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.belbelix.sdk.vastparser.model.XmlUtils.getNodeValue;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalNodeValue;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalNodeValueInt;

/**
 * Represents an icon element.
 */
public class Icon extends VastElement {

    static final String WIDTH = "width";
    static final String HEIGHT = "height";
    static final String STATIC_RESOURCE = "StaticResource";
    static final String CLICK_TRACKING = "IconClicks/IconClickTracking";
    static final String CLICK_THROUGH = "IconClicks/IconClickThrough";
    static final String VIEW_TRACKING = "IconViewTracking";

    String staticResource;
    String clickThrough;
    String clickTracking;
    String viewTracking;
    int width;
    int height;

    /**
     * StaticResource is read through getNodeValue, which dereferences the matched node, so a
     * missing child makes construction throw. The click and view values come from
     * getOptionalNodeValue and hold the trimmed text of the first match, or null.
     */
    Icon(final XPath xPath, final Node node)
            throws VastValidationException, XPathExpressionException {
        super(xPath);

        // Extract StaticResource
        this.staticResource = getNodeValue(xPath, node, STATIC_RESOURCE);

        // Extract CLICK_THROUGH
        this.clickThrough = getOptionalNodeValue(xPath, node, CLICK_THROUGH);

        // Extract CLICK_TRACKING
        this.clickTracking = getOptionalNodeValue(xPath, node, CLICK_TRACKING);

        // Extract VIEW_TRACKING
        this.viewTracking = getOptionalNodeValue(xPath, node, VIEW_TRACKING);

        // Extract attributes
        this.width = getOptionalNodeValueInt(xPath, node, WIDTH);
        // Width and height are queried as child elements named "width" and "height" and parsed
        // from their trimmed text; a missing or non-numeric value gives 0.
        this.height = getOptionalNodeValueInt(xPath, node, HEIGHT);
    }

    // Helpers
    static List<Icon> getIconList(final XPath xPath, final NodeList iconNodeList)
            throws XPathExpressionException, VastValidationException {

        // A null node list gives null; otherwise one Icon per node, in order.
        List<Icon> icons = null;
        if (iconNodeList != null) {
            icons = new ArrayList<>();

            final int nodeListLength = iconNodeList.getLength();
            for (int i = 0; i < nodeListLength; i++) {
                icons.add(new Icon(xPath, iconNodeList.item(i)));
            }
        }

        return icons;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public String getClickTracking() {
        return clickTracking;
    }

    public String getStaticResource() {
        return staticResource;
    }

    public String getViewTracking() {
        return viewTracking;
    }
}
