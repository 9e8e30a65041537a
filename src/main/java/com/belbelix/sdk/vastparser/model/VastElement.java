/*
 * Base for the parsed VAST model types, holding the XPath used during parsing.
 */
package com.belbelix.sdk.vastparser.model;

import android.os.Parcel;

import com.belbelix.sdk.vastparser.VastValidationException;

import java.io.Serializable;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

public class VastElement implements Serializable {

    /**
     * Transient, so it is not serialized; the Parcel constructor also leaves it null.
     */
    protected transient XPath xPath;

    VastElement(final Parcel in) {
    }

    VastElement(final XPath xPath) throws VastValidationException, XPathExpressionException {
        this.xPath = xPath;
    }
}
