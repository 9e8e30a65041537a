/*
 * Builds a companion ad from its XML element. It reads the static resource and its creativeType,
 * the click-through URL, the click-tracking URLs, the width and height attributes, and tracking
 * events keyed by event name, all through the XmlUtils helpers. A static helper turns a node list
 * into one instance per node. Instances are also Parcelable: writeToParcel and the Parcel
 * constructor move the same seven fields in the same order, so those two methods must change
 * together.
 */
package com.belbelix.sdk.vastparser.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbelix.sdk.vastparser.VastValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.belbelix.sdk.vastparser.model.XmlUtils.getAttribute;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getNode;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalNodeValue;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalAttributeInt;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalNodeValueList;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getTrackers;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getValue;

/**
 * <p>Represents a companion ad element of InLine section.</p>
 */
public class CompanionAd extends VastElement implements Parcelable {

    /**
     * Read as the "width" attribute of the companion element; the same holds for
     * HEIGHT.
     */
    static final String WIDTH = "width";
    static final String HEIGHT = "height";
    static final String STATIC_RESOURCE = "StaticResource";
    static final String CREATIVE_TYPE = "creativeType";
    static final String CLICK_THROUGH = "CompanionClickThrough";
    static final String CLICK_TRACKING = "CompanionClickTracking";

    String staticResource;
    String creativeType;
    String clickThrough;
    int width;
    int height;
    Map<String, List<String>> trackingEvents;
    List<String> clickTracking;

    /**
     * Rebuilds instances through the Parcel constructor, as the Parcelable contract requires.
     */
    public static final Parcelable.Creator<CompanionAd> CREATOR = new Parcelable.Creator<CompanionAd>() {
        public CompanionAd createFromParcel(Parcel source) {
            return new CompanionAd(source);
        }

        public CompanionAd[] newArray(int size) {
            return new CompanionAd[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, two ints, the
     * tracking map, then the click-tracking list. Any mismatch shifts every later value.
     */
    CompanionAd(final Parcel in) {
        super(in);
        this.staticResource = in.readString();
        this.creativeType = in.readString();
        this.clickThrough = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();

        // The class's own loader is passed so values in the map can be read back.
        this.trackingEvents = in.readHashMap(getClass().getClassLoader());
        // readStringList fills a list the caller supplies, so an empty one is created first.
        this.clickTracking = new ArrayList<>();
        in.readStringList(clickTracking);
    }

    CompanionAd(final XPath xPath, final Node node)
            throws VastValidationException, XPathExpressionException {
        super(xPath);

        // Extract StaticResource
        final Node staticResourceNode = getNode(xPath, node, STATIC_RESOURCE);

        // StaticResource is optional: when the query finds no child, staticResource and
        // creativeType stay null.
        if (staticResourceNode != null) {
            this.staticResource = getValue(staticResourceNode);
            this.creativeType = getAttribute(staticResourceNode, CREATIVE_TYPE);
        }

        // Extract TrackingEvents
        this.trackingEvents = getTrackers(xPath, node);

        // Extract ClickTracking
        this.clickTracking = getOptionalNodeValueList(xPath, node, CLICK_TRACKING);

        // Extract attributes
        this.width = getOptionalAttributeInt(node, WIDTH);
        // A missing or non-numeric width or height attribute becomes 0.
        this.height = getOptionalAttributeInt(node, HEIGHT);

        // Extract CompanionClickThrough
        this.clickThrough = getOptionalNodeValue(xPath, node, CLICK_THROUGH);
    }

    // Helpers
    static List<CompanionAd> getCompanionAdsList(final XPath xPath, final NodeList companionAdsNodeList)
            throws XPathExpressionException, VastValidationException {

        // Returns null for a null node list, otherwise one CompanionAd per node in list order; an
        // exception from any node's constructor aborts the whole list.
        List<CompanionAd> companionAds = null;
        if (companionAdsNodeList != null) {
            companionAds = new ArrayList<>();
            CompanionAd companionAd;
            final int nodeListLength = companionAdsNodeList.getLength();
            for (int i = 0; i < nodeListLength; i++) {
                companionAd = new CompanionAd(xPath, companionAdsNodeList.item(i));

                companionAds.add(companionAd);
            }
        }

        return companionAds;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public String getStaticResource() {
        return staticResource;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public boolean isImageResource() {
        // True only for a non-empty creativeType with an image MIME prefix, e.g. "image/png" gives
        // true while "text/html" or null gives false.
        return !TextUtils.isEmpty(creativeType) && creativeType.startsWith("image/");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(staticResource);
        dest.writeString(creativeType);
        dest.writeString(clickThrough);
        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeMap(trackingEvents);
        dest.writeStringList(clickTracking);
    }
}
