/*
 * Holds one ad parsed from a JSON server object: its texts, tracker URLs sorted by kind, image and
 * icon creatives, an optional video, ad choices and extra fields. The JSON constructor fills the
 * fields and stamps the creation time, which hasExpired later checks against a session timeout.
 * When a VAST tag is present, appendVastData builds the video model from the parsed VAST and fills
 * any text left empty, while failToLoadVast drops the tag. A model can cross processes through
 * Parcel or be cached as Base64-encoded Java serialization, and equality and hashing rely on id
 * alone.
 */
package com.belbelix.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.belbelix.sdk.vastparser.Vast;
import com.belbelix.sdk.vastparser.model.MediaFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both Parcelable and Serializable; the copy constructor only copies references, so
 * lists, the tracker map and the creatives end up shared between the copies.
 */
class BaseModel implements Parcelable, Serializable {

    /**
     * Taken from the "vasttag" key of the JSON "video" object; hasVastTag is true while it is
     * non-empty, and failToLoadVast sets it back to null.
     */
    protected String vasttag;

    String provider;

    String source;

    private String id;

    /**
     * Holds the session id exactly as it was passed in, even when it is empty or "null", unlike
     * id, which gets a random UUID prefix in those cases.
     */
    private String requestId = "";

    private List<String> impressionUrls;

    private List<String> clickUrls;

    private List<String> companionClickUrls;

    /**
     * URLs from trackers whose type is "videoClick".
     */
    private List<String> videocClickUrls;

    private String destinationUrl;

    private String title;

    private String text;

    private String callToAction;

    protected CreativeModel image;

    protected CreativeModel icon;

    protected VideoModel video;

    /**
     * Set to -1 when the JSON has no rating; getRatingImageUrl treats any negative value as no
     * rating.
     */
    private Double rating;

    private AdChoices adChoices;

    private List<ExtraFieldModel> extra;

    /**
     * Lists the tracker URLs whose type is none of the four named kinds, keyed by the name
     * Utils.convertServerEventsToVast returns, with each list kept in response order.
     */
    private HashMap<String, List<String>> trackers = new HashMap<>();

    private String fireImpressionEvent = null;

    /**
     * Milliseconds at JSON parse time; it stays 0 when no JSON root was given.
     */
    private long timestamp = 0;

    @NonNull
    public AdChoices getAdChoices() {
        return adChoices;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public List<String> getCompanionClickUrls() {
        return companionClickUrls;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public List<ExtraFieldModel> getExtra() {
        return extra;
    }

    public String getFireImpressionEvent() {
        return fireImpressionEvent;
    }

    @NonNull
    public CreativeModel getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    @NonNull
    public CreativeModel getImage() {
        return image;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    String getProvider() {
        return provider;
    }

    public Double getRating() {
        return rating;
    }

    /**
     * Turns the rating into a two-digit image name and puts it in place of the "##" placeholder in
     * the URL template.
     */
    public String getRatingImageUrl() {
        final String ratingCharacters = "##";
        final String defaultImage = "00";
        final String ratingImageUrl = "https://s3.amazonaws.com/belbelix-assets/media/images"
                + "/ads/ratings/" + ratingCharacters + ".png";
        String ratingImageName;

        // The -1 default and any other negative rating give null rather than a URL.
        if (getRating() >= 0) {
            try {
                // Adding 100 pads the value to three digits, and the leading digit is then cut
                // off: for rating 4.5, 45 + 100 = 145 gives "45"; for 3.14, 131.4 truncates to 131
                // and gives "31"; for 0, 100 gives "00".
                ratingImageName = String.valueOf((int) (getRating() * 10f + 100f));
                ratingImageName = ratingImageName.substring(1);
            } catch (Exception e) {
                ratingImageName = defaultImage;
            }
        } else {
            return null;
        }

        return ratingImageUrl.replace(ratingCharacters, ratingImageName);
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public HashMap<String, List<String>> getTrackers() {
        return trackers;
    }

    public String getVastTag() {
        return vasttag;
    }

    public VideoModel getVideo() {
        return video;
    }

    public List<String> getVideocClickUrls() {
        return videocClickUrls;
    }

    /**
     * The timeout is read for the given session on each call; a model with timestamp 0 counts as
     * expired for any timeout below the current time in milliseconds.
     */
    boolean hasExpired(@NonNull String sessionId) {
        int timeOut = DynamicConfiguration.getIntFallbackToDefault(sessionId,
                DynamicConfiguration.Settings.bufferTimeout);
        return System.currentTimeMillis() - timestamp > timeOut;
    }

    boolean hasFireImpressionEvent() {
        return !TextUtils.isEmpty(fireImpressionEvent);
    }

    boolean hasVastTag() {
        return !TextUtils.isEmpty(vasttag);
    }

    /**
     * Needs a non-empty title plus at least one valid creative, whether image or icon.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(title) && ((image != null && image.isValid())
                || (icon != null && icon.isValid()));
    }

    /**
     * Writes the whole object graph with Java serialization, so every referenced object must be
     * Serializable or writeObject throws NotSerializableException.
     */
    String toCache() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeObject(this);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Reverses toCache with the same Base64 flag; a payload that holds some other class fails the
     * cast with ClassCastException.
     */
    static BaseModel fromCache(String string) throws IOException, ClassNotFoundException {
        final byte[] data = Base64.decode(string, Base64.DEFAULT);
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInput in = new ObjectInputStream(bis);
        return (BaseModel) in.readObject();
    }

    /**
     * A shallow copy: the new model points at the same lists, map and creative objects as other.
     */
    public BaseModel(@NonNull BaseModel other) {
        id = other.id;
        requestId = other.requestId;
        impressionUrls = other.impressionUrls;
        clickUrls = other.clickUrls;
        videocClickUrls = other.getVideocClickUrls();
        companionClickUrls = other.getCompanionClickUrls();
        destinationUrl = other.destinationUrl;
        title = other.title;
        fireImpressionEvent = other.getFireImpressionEvent();
        text = other.text;
        callToAction = other.callToAction;
        image = other.image;
        icon = other.icon;
        video = other.video;
        vasttag = other.vasttag;
        rating = other.rating;
        extra = other.extra;
        trackers = other.trackers;
        timestamp = other.timestamp;
        provider = other.provider;
        source = other.source;
        adChoices = other.adChoices;
    }

    /**
     * With a null root every field keeps its default, so requestId stays "" and timestamp stays 0.
     */
    BaseModel(JSONObject root, String sessionId) {
        if (root != null) {
            requestId = sessionId;

            // An empty session id, or the literal text "null", is swapped for a random UUID so the
            // id prefix below is still unique.
            if (TextUtils.isEmpty(sessionId) || sessionId.equalsIgnoreCase("null")) {
                sessionId = UUID.randomUUID().toString();
            }

            title = root.optString("headline");
            text = root.optString("subHeadline");
            callToAction = root.optString("ctaText");
            destinationUrl = root.optString("destinationUrl");
            rating = root.optDouble("rating", -1);

            impressionUrls = new ArrayList<>();
            clickUrls = new ArrayList<>();
            companionClickUrls = new ArrayList<>();
            videocClickUrls = new ArrayList<>();

            JSONObject s;
            // Entries that are not objects, or have an empty url, are skipped; type names are
            // matched without regard to case.
            JSONArray trackers = root.optJSONArray("trackers");
            if (trackers != null) {
                int length = trackers.length();
                for (int i = 0; i < length; i++) {
                    s = trackers.optJSONObject(i);
                    if (s != null) {
                        String type = s.optString("type", "");
                        if ("impression".equalsIgnoreCase(type)) {
                            String url = s.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                impressionUrls.add(url);
                            }
                        } else if ("click".equalsIgnoreCase(type)) {
                            String url = s.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                clickUrls.add(url);
                            }
                        } else if ("companionClick".equalsIgnoreCase(type)) {
                            String url = s.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                companionClickUrls.add(url);
                            }
                        } else if ("videoClick".equalsIgnoreCase(type)) {
                            String url = s.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                videocClickUrls.add(url);
                            }
                        } else {
                            String url = s.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                // Several entries that map to the same converted name add to one
                                // list, which is created the first time that name appears.
                                type = Utils.convertServerEventsToVast(type);
                                List<String> eventTrackers;
                                if (this.trackers.containsKey(type)) {
                                    eventTrackers = this.trackers.get(type);
                                } else {
                                    eventTrackers = new ArrayList<>();
                                    this.trackers.put(type, eventTrackers);
                                }
                                eventTrackers.add(url);
                            } else {
                                // An entry of this kind without a URL is skipped, and the
                                // entries after it are still read.
                                continue;
                            }
                        }
                    }
                }
            }

            // Both creatives are always constructed, even when the key is missing, so image and
            // icon are never null after this constructor when root is non-null.
            image = new CreativeModel(root.optJSONObject("image"));
            icon = new CreativeModel(root.optJSONObject("iconImage"));

            s = root.optJSONObject("video");
            if (s != null) {
                // With a null fallback, a missing key leaves these fields null instead of setting
                // them to the empty string.
                fireImpressionEvent = s.optString("fireImpressionEvent", null);
                vasttag = s.optString("vasttag", null);
            }

            adChoices = new AdChoices(root.optJSONObject("adChoices"));

            provider = root.optString("provider");

            source = root.optString("source");

            extra = ExtraFieldModel.createList(root.optJSONArray("extra"));

            // For session "abc" and JSON id "42" the id is "abc_42"; a missing JSON id gives
            // "abc_".
            id = sessionId + "_" + root.optString("id");
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Compares only id and requires the exact same class, so a subclass instance never equals a
     * BaseModel.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseModel baseModel = (BaseModel) o;
        return TextUtils.equals(id, baseModel.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Playback flags come from the "general" settings, not from any one session; the new
     * VideoModel gets this model and the listener.
     */
    void appendVastData(Vast vast, MediaFile videoFile, String bootstrapService, BaseListener
            listener) {
        boolean autoplay = DynamicConfiguration.getBoolean("general",
                DynamicConfiguration.Settings.autoplay);
        boolean pausable = DynamicConfiguration.getBoolean("general",
                DynamicConfiguration.Settings.videoPausable);
        boolean mute = DynamicConfiguration.getBoolean("general", DynamicConfiguration.Settings.mute);

        video = new VideoModel(vast, bootstrapService, videoFile, autoplay,
                pausable, mute, listener, this);

        if (TextUtils.isEmpty(title)) {
            title = vast.getAdTitle();
        }
        if (TextUtils.isEmpty(text)) {
            text = vast.getDescription();
        }
        // The VAST click-tracking URLs are added only when the destination also came from the
        // VAST; otherwise the server's click URLs stand alone.
        if (TextUtils.isEmpty(destinationUrl)) {
            destinationUrl = vast.getClickThrough();
            clickUrls.addAll(vast.getClickTracking());
        }
    }

    void failToLoadVast() {
        vasttag = null;
    }

    /**
     * Parcelable constructor
     */
    public BaseModel(final Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, so any change to one must
        // be made to the other too.
        id = in.readString();
        requestId = in.readString();
        impressionUrls = new ArrayList<>();
        in.readStringList(impressionUrls);
        clickUrls = new ArrayList<>();
        in.readStringList(clickUrls);
        companionClickUrls = new ArrayList<>();
        in.readStringList(companionClickUrls);
        videocClickUrls = new ArrayList<>();
        in.readStringList(videocClickUrls);
        destinationUrl = in.readString();
        title = in.readString();
        text = in.readString();
        callToAction = in.readString();
        image = in.readParcelable(getClass().getClassLoader());
        icon = in.readParcelable(getClass().getClassLoader());
        video = in.readParcelable(getClass().getClassLoader());
        // The rating is written and read as a primitive double.
        rating = in.readDouble();
        extra = new ArrayList<>();
        in.readList(extra, ExtraFieldModel.class.getClassLoader());
        vasttag = in.readString();
        fireImpressionEvent = in.readString();
        trackers = in.readHashMap(getClass().getClassLoader());
        timestamp = in.readLong();
        provider = in.readString();
        source = in.readString();
        adChoices = in.readParcelable(AdChoices.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must match the Parcel constructor, field for field.
        dest.writeString(id);
        dest.writeString(requestId);
        dest.writeStringList(impressionUrls);
        dest.writeStringList(clickUrls);
        dest.writeStringList(companionClickUrls);
        dest.writeStringList(videocClickUrls);
        dest.writeString(destinationUrl);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(callToAction);
        dest.writeParcelable(image, flags);
        dest.writeParcelable(icon, flags);
        dest.writeParcelable(video, flags);
        dest.writeDouble(rating);
        dest.writeList(extra);
        dest.writeString(vasttag);
        dest.writeString(fireImpressionEvent);
        dest.writeMap(trackers);
        dest.writeLong(timestamp);
        dest.writeString(provider);
        dest.writeString(source);
        dest.writeParcelable(adChoices, flags);
    }

    public static final Parcelable.Creator<BaseModel> CREATOR
            = new Parcelable.Creator<BaseModel>() {

        @Override
        public BaseModel createFromParcel(final Parcel in) {
            return new BaseModel(in);
        }

        @Override
        public BaseModel[] newArray(final int size) {
            return new BaseModel[size];
        }
    };

}
