package com.belbelix.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import android.util.SparseArray;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.vastparser.Vast;
import com.belbelix.sdk.vastparser.model.CompanionAd;
import com.belbelix.sdk.vastparser.model.MediaFile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds all the resources required from the video module.
 */
class VideoModel implements Parcelable, Serializable {

    /**
     * Hold the listeners that a video uses.
     */
    static HashMap<Integer, SoftReference<BaseListener>> listeners = new HashMap<>();

    /**
     * Recreates this video from a Parcel.
     */
    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };


    final boolean scalable;
    final boolean autoplay;
    final boolean pausable;
    final boolean muteByDefault;
    final String id; // The string ID of the ad. Used mainly for callbacks with the ID of that ad.
    final String localPath; // Where the video file lives locally.
    final String adTitle;  // Title text for this Ad.
    final String description;
    final long duration;
    final String clickThrough; // The clickThrough that will navigate the user to ad's destination.
    final List<String> impressions;
    final List<String> clickTracking;
    final List<String> error;
    final Map<String, List<String>> trackers;
    final String ctaText;
    final List<CompanionAd> companionAds;
    transient SparseArray<List<String>> progressTracker; // Rebuilt from this model after deserialization.
    final List<Integer> progressToTrack;

    boolean isPaused = false; // Used to help video pausing with the proper state.
    private boolean isMute; // True if the video is muted
    private boolean companionShown; // True if we have to close the video and display companion.
    private boolean manuallyStarted;
    private boolean fullscreenMode;
    private boolean removedFromPool;
    private int width;
    private int height;
    private long currentPosition;
    private String fireImpressionEvent = null;
    private int listenerHash;
    private String provider;

    /**
     * The read order must match writeToParcel exactly; any reordering on either side corrupts
     * every later field.
     */
    VideoModel(Parcel in) {
        scalable = in.readInt() == 1;
        autoplay = in.readInt() == 1;
        pausable = in.readInt() == 1;
        muteByDefault = in.readInt() == 1;
        isMute = in.readInt() == 1;
        isPaused = in.readInt() == 1;
        companionShown = in.readInt() == 1;
        manuallyStarted = in.readInt() == 1;
        fullscreenMode = in.readInt() == 1;
        removedFromPool = in.readInt() == 1;
        width = in.readInt();
        height = in.readInt();
        id = in.readString();
        fireImpressionEvent = in.readString();
        localPath = in.readString();
        currentPosition = in.readLong();
        adTitle = in.readString();
        description = in.readString();
        duration = in.readLong();
        clickThrough = in.readString();
        provider = in.readString();
        impressions = new ArrayList<>();
        in.readStringList(impressions);
        clickTracking = new ArrayList<>();
        in.readStringList(clickTracking);
        error = new ArrayList<>();
        in.readStringList(error);

        // The map comes back as a raw HashMap whose lists are whatever the parcel produced.
        trackers = in.readHashMap(getClass().getClassLoader());
        ctaText = in.readString();
        companionAds = new ArrayList<>();
        in.readList(companionAds, CompanionAd.class.getClassLoader());
        // Only the hash is carried across the parcel; the listener is looked up again through the
        // static map.
        listenerHash = in.readInt();
        progressToTrack = new ArrayList<>();
        in.readList(progressToTrack,Integer.class.getClassLoader());
        // The tracker is rebuilt from this model, not read from the parcel. progressToTrack is
        // read from the parcel rather than recomputed.
        progressTracker = Utils.getProgressToTrigger(this);
    }

    VideoModel(@NonNull Vast vast, @NonNull String localPath, @NonNull MediaFile videoData, boolean autoplay,
               boolean pausable, boolean muteByDefault, BaseListener listener, @NonNull BaseModel model) {

        this.id = model.getId();
        this.fireImpressionEvent = model.getFireImpressionEvent();
        this.localPath = localPath;
        this.scalable = videoData.getScalable();
        this.autoplay = autoplay;
        this.pausable = pausable;
        this.muteByDefault = muteByDefault;
        // Mute state starts from the default and can change later through setMute.
        this.isMute = muteByDefault;
        this.currentPosition = 0;
        this.removedFromPool = false;

        // VAST specific parameters
        this.adTitle = vast.getAdTitle();
        this.description = vast.getDescription();
        this.duration = vast.getDuration();
        this.clickThrough = vast.getClickThrough();
        this.impressions = vast.getImpressions();
        this.clickTracking = vast.getClickTracking();
        // Get the clickUrl from BaseModel and put it as additional clickURLs to video
        this.clickTracking.addAll(model.getVideocClickUrls());
        this.error = vast.getError();
        this.trackers = vast.getTrackers();
        this.ctaText = model.getCallToAction();
        this.companionAds = vast.getCompanionAds();
        this.provider = model.provider;
        //Get the clickUrl from BaseModel's companion and put it as additional clickURLs to companion click urls
        for (CompanionAd companion : this.companionAds) {
            // Every companion gets the same extra click URLs, and the Vast companion lists are
            // changed in place.
            companion.getClickTracking().addAll(model.getCompanionClickUrls());
        }

        // Merge the model's trackers into the VAST trackers
        for (Map.Entry entry : model.getTrackers().entrySet()) {
            // When a key exists in both, the model's URLs are appended after the VAST ones.
            // Otherwise the model's list is shared as is.
            String key = (String) entry.getKey();
            if (this.trackers.containsKey(key)) {
                this.trackers.get(key).addAll((Collection) entry.getValue());
            } else {
                ((Map) this.trackers).put(key, entry.getValue());
            }
        }

        //Add the user listener
        if (listener != null) {
            // Only the hash is stored. getListener returns null once the listener is collected or
            // replaced under the same hash.
            this.listenerHash = listener.hashCode();
            VideoModel.listeners.put(listener.hashCode(), new SoftReference<>(listener));
        }

        // Get tasks this ad should trigger
        this.progressTracker = Utils.getProgressToTrigger(this);
        this.progressToTrack = extractProgressToTrack();

        //Used to determine if this video is in a paused state
        this.isPaused = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        progressTracker = Utils.getProgressToTrigger(this);
    }

    /**
     * Returns the tracked progress keys in ascending order, for example keys {75, 25, 50} become
     * [25, 50, 75].
     */
    List<Integer> extractProgressToTrack() {
        List<Integer> toTrack = new ArrayList<>();
        int size = progressTracker.size();
        for (int i = 0; i < size; i++) {
            int key = progressTracker.keyAt(i);
            toTrack.add(key);
        }
        Collections.sort(toTrack);
        return toTrack;
    }

    public List<CompanionAd> getCompanionAds() {
        return companionAds;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Get the event's name that caused the ad to be impressed
     *
     * @return the event's name that caused the ad to be impressed
     */
    public String getFireImpressionEvent() {
        Logger.info("adpool fireImpressionEvent base model " + fireImpressionEvent);
        return fireImpressionEvent;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public BaseListener getListener() {
        // Returns null if no listener was registered, if the reference was cleared, or if another
        // listener took the same hash.
        SoftReference<BaseListener> listenerSoftReference = VideoModel.listeners.get(listenerHash);
        return (listenerSoftReference != null) ? listenerSoftReference.get() : null;
    }

    /**
     * @return the local path of the video file.
     */
    public String getPath() {
        return localPath;
    }

    /**
     * Get the progress that this ad has to trigger
     *
     * @return a list with all the progress where this ad to track
     */
    public List<Integer> getProgressToTrack() {
        return progressToTrack;
    }

    /**
     * @return List of tracking urls to be called when the given progress of the video is reached.
     */
    public List<String> getProgressTracker(int progress) {
        // Returns null for a progress value that has no trackers.
        return progressTracker.get(progress);
    }

    String getProvider() {
        return provider;
    }

    /**
     * Return some typed tracking pixels from the ad Model
     *
     * @param type Type of tracking pixel
     * @return A list with pixels
     */
    List<String> getTracker(String type) {
        return trackers.get(type);
    }

    public int getWidth() {
        return width;
    }

    public boolean hasCompanionShown() {
        return companionShown;
    }

    public boolean hasManuallyStarted() {
        return manuallyStarted;
    }

    /**
     * Returns false until both width and height have been set to positive values.
     */
    public boolean hasVideoDimensions() {
        return width > 0 && height > 0;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public boolean isFullscreenMode() {
        return fullscreenMode;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isMuteByDefault() {
        return muteByDefault;
    }

    public boolean isPausable() {
        return pausable;
    }

    boolean isPaused() {
        return isPaused;
    }

    public boolean isRemovedFromPool() {
        return removedFromPool;
    }

    boolean isScalable() {
        return scalable;
    }

    public void manuallyStart() {
        manuallyStarted = true;
    }

    void needToPause() {
        isPaused = true;
    }

    public void removedFromPool() {
        removedFromPool = true;
    }

    void resetPause() {
        isPaused = false;
    }

    public void setCompanionShown(boolean companionShown) {
        this.companionShown = companionShown;
    }

    public void setCurrentPosition(long position) {
        this.currentPosition = position;
    }

    public void setFullscreenMode(boolean fullscreenMode) {
        this.fullscreenMode = fullscreenMode;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMute(boolean mute) {
        this.isMute = mute;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The write order is the contract read by VideoModel(Parcel); change both together.
     */
    @Override
    public void writeToParcel(Parcel destination, int flags) {

        destination.writeInt(this.scalable ? 1 : 0);
        destination.writeInt(this.autoplay ? 1 : 0);
        destination.writeInt(this.pausable ? 1 : 0);
        destination.writeInt(this.muteByDefault ? 1 : 0);
        destination.writeInt(this.isMute ? 1 : 0);
        destination.writeInt(this.isPaused ? 1 : 0);
        destination.writeInt(this.companionShown ? 1 : 0);
        destination.writeInt(this.manuallyStarted ? 1 : 0);
        destination.writeInt(this.fullscreenMode ? 1 : 0);
        destination.writeInt(this.removedFromPool ? 1 : 0);
        destination.writeInt(this.width);
        destination.writeInt(this.height);
        destination.writeString(this.id);
        destination.writeString(this.fireImpressionEvent);
        destination.writeString(this.localPath);
        destination.writeLong(this.currentPosition);
        destination.writeString(this.adTitle);
        destination.writeString(this.description);
        destination.writeLong(this.duration);
        destination.writeString(this.clickThrough);
        destination.writeString(this.provider);
        destination.writeStringList(this.impressions);
        destination.writeStringList(this.clickTracking);
        destination.writeStringList(this.error);
        destination.writeMap(this.trackers);
        destination.writeString(this.ctaText);
        destination.writeList(this.companionAds);
        destination.writeInt(this.listenerHash);
        destination.writeList(this.progressToTrack);
    }

}
