/*
 * Collects the data of one VAST ad across a chain of Wrapper documents ending in an InLine, then
 * checks whether the result can be played. Each appendVastAd call adds that document's error,
 * impression, companion, tracking and click URLs to the shared lists. Only the InLine step sets
 * title, description, duration, click-through and media files. isValid belongs after the chain is
 * complete, because it reads the duration and media files that the InLine step sets.
 */
package com.belbelix.sdk.vastparser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbelix.sdk.vastparser.model.CompanionAd;
import com.belbelix.sdk.vastparser.model.InLine;
import com.belbelix.sdk.vastparser.model.Linear;
import com.belbelix.sdk.vastparser.model.MediaFile;
import com.belbelix.sdk.vastparser.model.VastAd;
import com.belbelix.sdk.vastparser.model.Wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vast processor.
 *
 */
public class Vast {

    /**
     * Longest accepted duration, 30 seconds in milliseconds, checked by isValid.
     */
    private static final long MAX_DURATION = 30 * 1000;

    @NonNull
    private List<String> impressions = new ArrayList<>();
    private long duration;
    @NonNull
    private List<MediaFile> mediaFile = new ArrayList<>();
    @NonNull
    private List<String> clickTracking = new ArrayList<>();
    @NonNull
    private List<String> customClick = new ArrayList<>();
    @NonNull
    private List<String> error = new ArrayList<>();
    /**
     * Tracking URLs keyed as returned by getTrackingEvents, merged across every document of the
     * chain by Utils.appendToMap.
     */
    @NonNull
    private Map<String, List<String>> trackers = new HashMap<>();
    @NonNull
    private List<CompanionAd> companionAds = new ArrayList<>();
    @NonNull
    private String adTitle;
    @Nullable
    private String description;
    @Nullable
    private String clickThrough;

    /**
     * A file qualifies only when its delivery matches DELIVERY_PROGRESSIVE, ignoring case, and its
     * type is exactly one of the supported types.
     */
    public static boolean isMediaFileValid(@NonNull MediaFile file,
                                           @NonNull List<String> supportedMediaTypes) {
        return MediaFile.DELIVERY_PROGRESSIVE.equalsIgnoreCase(file.getDelivery()) &&
                supportedMediaTypes.contains(file.getType());
    }

    /**
     * The ad's own error URLs are appended before the Wrapper or InLine branch. An ad with neither
     * contributes only those, and VastParser then rejects it with NO_ADS.
     */
    void appendVastAd(VastAd vastAd, @NonNull List<String> supportedMediaTypes)
            throws VastValidationException {
        // Instead of throwing NPE for null VAST Ad
        if (vastAd == null) {
            throw new VastValidationException("Null Vast Object", ErrorCodes.UNDEFINED);
        }
        // Append Error URLs
        Utils.appendToList(error, vastAd.getError());

        if (vastAd.getWrapper() != null) {
            // if Wrapper
            Wrapper wrapper = vastAd.getWrapper();
            // Append impression tracking URL
            Utils.appendToList(impressions, wrapper.getImpression());
            // Append Error URLs
            Utils.appendToList(error, wrapper.getError());
            // Append Companion Ads
            Utils.appendToList(companionAds, wrapper.getCompanionAds());

            Linear linear = wrapper.getLinear();
            // A Wrapper's Linear is optional, so its trackers and click URLs are merged only when
            // present. A Wrapper never adds media files or a duration.
            if(linear != null) {
                Utils.appendToMap(trackers, linear.getTrackingEvents());
                Utils.appendToList(clickTracking, linear.getClickTracking());
                Utils.appendToList(customClick, linear.getCustomClick());
            }
        } else if (vastAd.getInLine() != null) {
            // if InLine
            InLine inLine = vastAd.getInLine();
            // Append impression tracking URL
            Utils.appendToList(impressions, inLine.getImpression());
            // Append Error URLs
            Utils.appendToList(error, inLine.getError());
            // Append Companion Ads
            Utils.appendToList(companionAds, inLine.getCompanionAds());
            // These are plain assignments: a later InLine would overwrite title, description,
            // duration and click-through, while the list data keeps accumulating.
            adTitle = inLine.getAdTitle();
            description = inLine.getDescription();

            Linear linear = inLine.getLinear();
            // An InLine is expected to carry a Linear with a duration string. Without a Linear a
            // NullPointerException follows, which VastParser reports as VAST_VALIDATION.
            // convertDuration turns 00:00:15 into 15000 and yields -1 when there are fewer than
            // three parts.
            duration = Utils.convertDuration(linear.getDuration());
            clickThrough = linear.getClickThrough();
            Utils.appendToMap(trackers, linear.getTrackingEvents());
            Utils.appendToList(clickTracking, linear.getClickTracking());
            Utils.appendToList(customClick, linear.getCustomClick());
            Utils.appendToList(mediaFile, linear.getMediaFiles());
        }
    }

    @NonNull
    public String getAdTitle() {
        return adTitle;
    }

    @Nullable
    public String getClickThrough() {
        return clickThrough;
    }

    @NonNull
    public List<String> getClickTracking() {
        return clickTracking;
    }

    @NonNull
    public List<CompanionAd> getCompanionAds() {
        return companionAds;
    }

    @NonNull
    public List<String> getCustomClick() {
        return customClick;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    @NonNull
    public List<String> getError() {
        return error;
    }

    @NonNull
    public List<String> getImpressions() {
        return impressions;
    }

    @NonNull
    public List<MediaFile> getMediaFile() {
        return mediaFile;
    }

    @NonNull
    public Map<String, List<String>> getTrackers() {
        return trackers;
    }

    /**
     * Never returns false: it returns true at the first media file that passes isMediaFileValid
     * and otherwise throws. It throws VIDEO_DURATION when the duration exceeds 30000 ms (00:00:31
     * gives 31000), and NOT_FOUND_SUPPORTED_MEDIA_FILE when no file qualifies, including when the
     * list is empty.
     */
    public boolean isValid(@NonNull List<String> supportedMediaTypes)
            throws BelbelixVastValidationException {

        if(getDuration() > Vast.MAX_DURATION) {
            throw new BelbelixVastValidationException("MediaFile Duration is greater that valid maxDuration", ErrorCodes.VIDEO_DURATION);
        }
        for (MediaFile file : mediaFile) {
            if (isMediaFileValid(file, supportedMediaTypes)) {
                return true;
            }
        }
        throw new BelbelixVastValidationException("Missing Supported MediaFile", ErrorCodes.NOT_FOUND_SUPPORTED_MEDIA_FILE);
    }
}
