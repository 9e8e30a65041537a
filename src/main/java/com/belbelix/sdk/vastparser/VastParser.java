/*
 * Turns a VAST XML string into a Vast by parsing it to a DOM, reading it as a VastAd and following
 * Wrapper redirects through a Fetcher until an InLine is found. parseInternal and parse(Document)
 * call each other, one hop per Wrapper. The single Vast instance and the hop counter are shared
 * state for the whole chain, so one parser serves one ad. The public parse turns every listed
 * failure into a TrackException carrying the error URLs gathered so far and a matching error code.
 */
package com.belbelix.sdk.vastparser;

import androidx.annotation.NonNull;

import com.belbelix.sdk.DynamicConfiguration;
import com.belbelix.sdk.TrackException;
import com.belbelix.sdk.vastparser.model.VastAd;
import com.belbelix.sdk.vastparser.model.Wrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Vast parser works only on top of valid XML containing Vast in it
 *
 */
public class VastParser {

    /**
     * Accumulates data from every document in the chain, and is also the source of error URLs when
     * parsing fails.
     */
    final Vast parsedAd;
    final XPath xpath;
    int currentHop;
    int allowedHops;
    final Fetcher fetcher;
    @NonNull
    final List<String> supportedMediaTypes;

    /**
     * Uses an HTTP fetcher whose timeout comes from the general vastLoadTimeout setting of
     * DynamicConfiguration.
     */
    public VastParser(int allowedHops, @NonNull List<String> supportedMediaTypes) {
        this(new HttpFetcher(DynamicConfiguration.getIntFallbackToDefault("general", DynamicConfiguration.Settings.vastLoadTimeout)), allowedHops, supportedMediaTypes);
    }

    VastParser(Fetcher fetcher, int allowedHops, @NonNull List<String> supportedMediaTypes) {
        this.xpath = XPathFactory.newInstance().newXPath();
        this.fetcher = fetcher;
        this.allowedHops = allowedHops;
        this.currentHop = 0;
        this.parsedAd = new Vast();
        this.supportedMediaTypes = supportedMediaTypes;
    }

    /**
     * @param xmlSource vast vast contents as XML formatted String
     * @return Vast POJO will all meta data for the Ad Media(s)
     * @throws TrackException problems with the server (bad formatted tag, other server malfunction)
     */
    public Vast parse(String xmlSource) throws TrackException {
        try {
            return parseInternal(xmlSource);
        } catch(VastValidationException e) {
            throw new TrackException(e, parsedAd.getError(), e.errorCode);
        } catch(SAXException e) {
            throw new TrackException(e, parsedAd.getError(), ErrorCodes.XML_PARSING_ERROR);
        } catch (ParserConfigurationException e) {
            throw new TrackException(e, parsedAd.getError(), ErrorCodes.XML_PARSING_ERROR);
        } catch(XPathExpressionException e) {
            throw new TrackException(e, parsedAd.getError(), ErrorCodes.XML_PARSING_ERROR);
        } catch(IOException e) {
            // Fetch and I/O failures are reported as VAST_TIMEOUT.
            throw new TrackException(e, parsedAd.getError(), ErrorCodes.VAST_TIMEOUT);
        } catch (NullPointerException e) {
            throw new TrackException(e, parsedAd.getError(), ErrorCodes.VAST_VALIDATION);
        }
    }

    Vast parse(Document document)
            throws VastValidationException, XPathExpressionException, IOException, SAXException, ParserConfigurationException {

        VastAd vastAd = new VastAd(xpath, document);

        // This document is merged before any redirect is followed, so Wrapper trackers and error
        // URLs are kept even if a later hop fails.
        parsedAd.appendVastAd(vastAd, supportedMediaTypes);

        if (vastAd.getWrapper() != null) {
            // A Wrapper points to another VAST document: fetch it and keep parsing
            Wrapper wrapper = vastAd.getWrapper();
            // The counter rises before the fetch, and parseInternal checks it only after the
            // fetched text arrives.
            currentHop++;

            return parseInternal(fetcher.execute(wrapper.getVastAdURI()));
        } else if (vastAd.getInLine() == null) {
            throw new VastValidationException("Not found neither Wrapper nor InLine", ErrorCodes.NO_ADS);
        }
        return parsedAd;
    }

    Vast parseInternal(String xmlSource) throws VastValidationException, ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        // With allowedHops 2, the first document runs at hop 0 and two Wrappers are followed. A
        // third Wrapper's target is still fetched, then rejected here as hop 3 with
        // VAST_WRAPPER_LIMIT.
        if (currentHop > allowedHops) {
            throw new VastValidationException("Max Redirection happened", ErrorCodes.VAST_WRAPPER_LIMIT);
        }

        // Create Document of the XML source
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setIgnoringElementContentWhitespace(false);
        try {
            // External general and parameter entities are switched off when the parser supports
            // these features; if it rejects them, parsing goes on with its defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // feature not supported by this parser
        }

        DocumentBuilder db = dbf.newDocumentBuilder();
        Document document = db.parse(new ByteArrayInputStream((xmlSource.getBytes())));
        // Normalizing merges adjacent text nodes before the model classes read the document
        // through XPath.
        document.normalize();

        return parse(document);
    }

}
