package com.belbelix.sdk.vastparser.model;

import androidx.annotation.NonNull;

import com.belbelix.sdk.vastparser.ErrorCodes;
import com.belbelix.sdk.vastparser.VastValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static com.belbelix.sdk.vastparser.model.XmlUtils.getNodeList;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getNodeValue;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getOptionalNodeValue;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getTrackers;

/**
 * Represents a Linear element.
 * <p>Linear element represents the linear creative of the Inline Ad.
 * The linear element holds the tracking data information of the creative as well as media files of the creative.</p>
 */
public class Linear extends VastElement {

    static final String DURATION = "Duration";
    static final String MEDIA_FILES = "MediaFiles/*";
    static final String CUSTOM_CLICK = "VideoClicks/CustomClick";
    static final String CLICK_THROUGH = "VideoClicks/ClickThrough";
    static final String CLICK_TRACKING = "VideoClicks/ClickTracking";

    @NonNull
    String duration;
    Map<String, List<String>> trackingEvents;
    Map<String, List<String>> trackingProgressEvents;
    String customClick;
    String clickThrough;
    String clickTracking;
    @NonNull
    List<MediaFile> mediaFiles;

    /**
     * parseMediaFiles is true for InLine and false for Wrapper. When true, Duration and MediaFiles
     * must be present. When false, a placeholder duration and an empty media list are used.
     */
    Linear(final XPath xPath, final Node linearNode, final boolean parseMediaFiles)
            throws VastValidationException, XPathExpressionException {
        super(xPath);

        if (parseMediaFiles) {
            // Extract Duration
            this.duration = getNodeValue(xPath, linearNode, DURATION);

            // Extract MediaFiles
            final NodeList mediaFilesNodeList = getNodeList(xPath, linearNode, MEDIA_FILES);

            // Absence of the MediaFiles node set is rejected with a validation error rather than
            // producing an empty list.
            if (mediaFilesNodeList == null) {
                throw new VastValidationException("Linear requires MediaFiles", ErrorCodes.VAST_VALIDATION);
            }

            this.mediaFiles = new ArrayList<>();
            final int mediaFilesLength = mediaFilesNodeList.getLength();

            // A media file with a malformed node throws and aborts the whole Linear.
            for (int i = 0; i < mediaFilesLength; i++) {
                this.mediaFiles.add(new MediaFile(xPath, mediaFilesNodeList.item(i)));
            }
        } else {
            // Placeholder duration used when media files are not parsed; getDuration documents
            // this value.
            this.duration = "00:00";
            this.mediaFiles = new ArrayList<>();
        }

        // Extract Tracking events
        this.trackingEvents = getTrackers(xPath, linearNode);

        // CLICK_TRACKING
        this.clickTracking = getOptionalNodeValue(xPath, linearNode, CLICK_TRACKING);

        // CUSTOM_CLICK
        this.customClick = getOptionalNodeValue(xPath, linearNode, CUSTOM_CLICK);

        // CLICK_THROUGH
        this.clickThrough = getOptionalNodeValue(xPath, linearNode, CLICK_THROUGH);
    }

    /**
     * @return the click-through url associated with the video
     */
    public String getClickThrough() {
        return clickThrough;
    }

    /**
     * @return a url that should be invoked when a user clicks on the video
     */
    public String getClickTracking() {
        return clickTracking;
    }

    /**
     * @return the custom click url associated with the video
     */
    public String getCustomClick() {
        return customClick;
    }

    /**
     * @return the raw duration value of the video,
     * or "00:00" if media files were not parsed
     */
    @NonNull
    public String getDuration() {
        return duration;
    }

    /**
     * @return list of medias urls associated with the video
     */
    @NonNull
    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    /**
     * @return a {@link Map} containing all events of the {@link Linear} tracking events
     * as well as progress events, which are keyed by their offset
     */
    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

}
