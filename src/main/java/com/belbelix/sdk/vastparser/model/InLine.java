/*
 * Builds the in-line ad from its XML element: a required title and impression URL list, a linear
 * creative parsed with media files, an optional description and error tracker, and companion ads
 * gathered from every CompanionAds block under the creatives. Required values are extracted first,
 * so a failure there stops construction before the optional parts are read.
 */
package com.belbelix.sdk.vastparser.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vastparser.VastValidationException;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.belbelix.sdk.vastparser.model.XmlUtils.getNode;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getNodeList;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getNodeValue;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getNodeValueList;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalNodeValue;

/**
 * Represents an Inline element of the VAST tag.
 * InLine element is definitive source of ad,
 * contains creative elements as well as tracking data information.
 */
public class InLine extends VastElement {

    static final String AD_TITLE = "AdTitle";
    static final String ERROR = "Error";
    static final String DESCRIPTION = "Description";
    /**
     * Every Impression child is collected in document order, with values trimmed.
     */
    static final String IMPRESSION = "Impression";
    static final String LINEAR = "Creatives/Creative/Linear";
    static final String COMPANION_ADS = "Creatives/Creative/CompanionAds/*";

    @NonNull
    String adTitle;
    @Nullable
    String error;
    @Nullable
    String description;
    @NonNull
    List<String> impression;
    @NonNull
    Linear linear;
    @Nullable
    List<CompanionAd> companionAds;

    InLine(final XPath xPath, final Node node)
            throws VastValidationException, XPathExpressionException {
        super(xPath);

        // Extract AdTitle
        this.adTitle = getNodeValue(xPath, node, AD_TITLE);

        // Extract Impression trackers
        this.impression = getNodeValueList(xPath, node, IMPRESSION);

        // Extract Creatives Linear section
        final Node linearNode = getNode(xPath, node, LINEAR);
        // Passing true makes Linear read Duration and MediaFiles, throwing a
        // VastValidationException when the media file node list is null.
        this.linear = new Linear(xPath, linearNode, true);

        // Extract description
        this.description = getOptionalNodeValue(xPath, node, DESCRIPTION);

        // Extract Error tracker
        this.error = getOptionalNodeValue(xPath, node, ERROR);

        // Extract CompanionAds
        final NodeList companionAdsNodeList = getNodeList(xPath, node, COMPANION_ADS);
        // getCompanionAdsList gives null only for a null node list, so companionAds may be null,
        // as its annotation allows.
        this.companionAds = CompanionAd.getCompanionAdsList(xPath, companionAdsNodeList);
    }

    @NonNull
    public String getAdTitle() {
        return adTitle;
    }

    @Nullable
    public List<CompanionAd> getCompanionAds() {
        return companionAds;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getError() {
        return error;
    }

    @NonNull
    public List<String> getImpression() {
        return impression;
    }

    @NonNull
    public Linear getLinear() {
        return linear;
    }

}
