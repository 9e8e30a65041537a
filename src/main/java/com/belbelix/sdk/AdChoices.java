/*
 * Holds the icon URL and redirection URL of an ad-choices element. It is built from a JSON object
 * and can be passed through a Parcel, and it counts as available only when it has a redirection
 * URL.
 */
package com.belbelix.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AdChoices implements Parcelable, Serializable {

    public static final Creator<AdChoices> CREATOR = new Creator<AdChoices>() {
        @Override
        public AdChoices createFromParcel(Parcel source) {
            return new AdChoices(source);
        }

        @Override
        public AdChoices[] newArray(int size) {
            return new AdChoices[size];
        }
    };
    private String iconUrl;
    private String redirectionUrl;

    /**
     * Reads the two strings in the same order that writeToParcel writes them; changing one order
     * without the other would swap the fields.
     */
    private AdChoices(Parcel source) {
        iconUrl = source.readString();
        redirectionUrl = source.readString();
    }

    /**
     * A null object leaves both fields null, while a missing key yields an empty string from
     * optString.
     */
    AdChoices(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        iconUrl = jsonObject.optString("iconUrl");
        redirectionUrl = jsonObject.optString("redirectionUrl");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public boolean isAvailable() {
        return !TextUtils.isEmpty(redirectionUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        dest.writeString(redirectionUrl);
    }
}
