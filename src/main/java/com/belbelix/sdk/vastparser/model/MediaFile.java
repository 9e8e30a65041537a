package com.belbelix.sdk.vastparser.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vastparser.VastValidationException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

import static com.belbelix.sdk.vastparser.model.XmlUtils.getAttribute;
import static com.belbelix.sdk.vastparser.model.XmlUtils.getValue;

/**
 * Represents a MediaFile vast element.
 */
public class MediaFile extends VastElement {

    @NonNull
    String delivery;
    @NonNull
    String type;
    @NonNull
    String width;
    @NonNull
    String height;
    @NonNull
    String url;
    @Nullable
    String codec;
    @Nullable
    String id;
    @Nullable
    String bitrate;
    boolean scalable;
    @Nullable
    String maintainAspectRatio;
    @Nullable
    String apiFramework;

    /**
     * Compare getDelivery() against this value to pick progressively downloaded files.
     */
    public static String DELIVERY_PROGRESSIVE = "progressive";

    /**
     * Every value is read from an attribute except url, which is the node's trimmed text.
     * getAttribute yields null for an absent attribute.
     */
    MediaFile(final XPath xPath, final Node node) throws VastValidationException, XPathExpressionException {
        super(xPath);

        this.delivery = getAttribute(node, "delivery");
        this.type = getAttribute(node, "type");
        this.width = getAttribute(node, "width");
        this.height = getAttribute(node, "height");
        this.url = getValue(node);
        this.codec = getAttribute(node, "codec");
        this.id = getAttribute(node, "id");
        this.bitrate = getAttribute(node, "bitrate");
        // Boolean.parseBoolean is true only for "true" in any letter case. An absent attribute
        // (null) or any other text gives false.
        this.scalable = Boolean.parseBoolean(getAttribute(node, "scalable"));
        this.maintainAspectRatio = getAttribute(node, "maintainAspectRatio");
        this.apiFramework = getAttribute(node, "apiFramework");
    }

    @Nullable
    public String getBitrate() {
        return bitrate;
    }

    /**
     * "progressive" means that media file is likely to be a single file
     * progressively downloaded (HTTP/HTTPS) for the video player
     * at runtime to display to user as it is being downloaded.
     *
     * @return the value of the delivery attribute.
     */
    @NonNull
    public String getDelivery() {
        return delivery;
    }

    @NonNull
    public String getHeight() {
        return height;
    }

    /**
     * This is used to determine the proper presentation type.
     * Correct if video player might present video at a width and
     * height different from those specified as attributes because the video player has the ability to scale video.
     *
     * @return {@code true} if scalable attribute is "true" or {@code false} otherwise.
     */
    public boolean getScalable() {
        return scalable;
    }

    /**
     * Use to distinguish the type of media file.
     * e.g. video/mp4
     *
     * @return {@code mimetype}. The string value will be the lower-cased mimetype
     */
    @NonNull
    public String getType() {
        // Lower-cased on each call; the stored type keeps its original case.
        return type == null ? "" : type.toLowerCase();
    }

    /**
     * @return The video media file's url
     */
    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getWidth() {
        return width;
    }

    /**
     * Example: type "video/MP4", width "640", height "360", bitrate "500" gives
     * "video/mp4-640x360@500". An absent bitrate prints "null".
     */
    @Override
    public String toString() {
        return String.format("%s-%sx%s@%s", getType(), getWidth(), getHeight(), getBitrate());
    }
}
