/*
 * Reads a parsed VAST document through XPath into three optional parts: the top-level Error text,
 * and a Wrapper or InLine object built from its node.
 */
package com.belbelix.sdk.vastparser.model;

import androidx.annotation.Nullable;

import com.belbelix.sdk.vastparser.VastValidationException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static com.belbelix.sdk.vastparser.model.XmlUtils.getNode;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalNodeValue;

/**
 * One VAST document's Ad: either a Wrapper, pointing at the next VAST document, or an InLine.
 * The document-level Error URL is kept beside it.
 */
public class VastAd {

    /**
     * These are absolute paths from the document root, so the constructor must get the whole
     * Document, not an Ad node.
     */
    static final String ERROR = "/VAST/Error";
    static final String WRAPPER = "/VAST/Ad/Wrapper";
    static final String IN_LINE = "/VAST/Ad/InLine";

    @Nullable
    private final String error;
    @Nullable
    private final Wrapper wrapper;
    @Nullable
    private final InLine inLine;

    public VastAd(final XPath xPath, final Document document)
            throws VastValidationException, XPathExpressionException {
        this.error = getOptionalNodeValue(xPath, document, ERROR);

        final Node wrapperNode = getNode(xPath, document, WRAPPER);
        // Each part is built only when its node is found. Nothing here requires exactly one of
        // Wrapper and InLine, so callers check both getters for null.
        this.wrapper = wrapperNode != null ? new Wrapper(xPath, wrapperNode) : null;

        final Node inLineNode = getNode(xPath, document, IN_LINE);
        this.inLine = inLineNode != null ? new InLine(xPath, inLineNode) : null;
    }

    @Nullable
    public String getError() {
        return error;
    }

    @Nullable
    public Wrapper getWrapper() {
        return wrapper;
    }

    @Nullable
    public InLine getInLine() {
        return inLine;
    }
}
