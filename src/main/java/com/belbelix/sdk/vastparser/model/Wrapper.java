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
 * Represents a Wrapper element of VAST tag.
 * Wrapper contains a VAST URI that has to be parsed, that can be used to chain wrappers.
 * Eventually in last wrapper, URL points to a valid Inline element containing all tracking data.
 */
public class Wrapper extends VastElement {

    /**
     * The wrapper's VASTAdTagURI and Impression are treated as required. Error, Linear and
     * CompanionAds are optional queries.
     */
    static final String WRAPPER_AD_URI = "VASTAdTagURI";
    static final String ERROR = "Error";
    static final String IMPRESSION = "Impression";
    static final String LINEAR = "Creatives/Creative/Linear";
    static final String COMPANION_ADS = "Creatives/Creative/CompanionAds/*";

    @NonNull
    String vastAdURI;
    @NonNull
    String error;
    @NonNull
    List<String> impression;
    @Nullable
    Linear linear;
    @Nullable
    List<CompanionAd> companionAds;

    Wrapper(final XPath xPath, final Node wrapperNode)
            throws VastValidationException, XPathExpressionException {
        super(xPath);

        // Extract VASTAdTagURI
        this.vastAdURI = getNodeValue(xPath, wrapperNode, WRAPPER_AD_URI);

        // Extract Impression trackers
        this.impression = getNodeValueList(xPath, wrapperNode, IMPRESSION);

        // Extract Error tracker
        this.error = getOptionalNodeValue(xPath, wrapperNode, ERROR);

        // Extract Creatives Linear section
        final Node linearNode = getNode(xPath, wrapperNode, LINEAR);
        // Passing false skips Duration and MediaFiles. The Linear then holds "00:00", an empty
        // media list, and only tracking and click data.
        this.linear = new Linear(xPath, linearNode, false);

        // Extract CompanionAds
        final NodeList companionAdsNodeList = getNodeList(xPath, wrapperNode, COMPANION_ADS);
        // Same rule as InLine: every child of CompanionAds becomes a CompanionAd, and a null node
        // list gives null.
        this.companionAds = CompanionAd.getCompanionAdsList(xPath, companionAdsNodeList);
    }

    @Nullable
    public List<CompanionAd> getCompanionAds() {
        return companionAds;
    }

    @Nullable
    public String getError() {
        return error;
    }

    @NonNull
    public List<String> getImpression() {
        return impression;
    }

    @Nullable
    public Linear getLinear() {
        return linear;
    }

    @NonNull
    public String getVastAdURI() {
        return vastAdURI;
    }

}
