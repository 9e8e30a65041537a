/*
 * Holds one optional image URL parsed from JSON and can travel between components as a Parcelable
 * or through Java serialisation; the parcel carries just the URL string.
 */
package com.belbelix.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An image of an ad (its main image or its icon), as {"url": ...} in the ad response.
 */
public class CreativeModel implements Parcelable, Serializable {

    /**
     * Required by Parcelable; unparcelling goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<CreativeModel> CREATOR = new Parcelable.Creator<CreativeModel>() {
        @Override
        public CreativeModel createFromParcel(Parcel in) {
            return new CreativeModel(in);
        }

        @Override
        public CreativeModel[] newArray(int size) {
            return new CreativeModel[size];
        }
    };

    @Nullable
    private final String url;

    public CreativeModel(@Nullable JSONObject json) {
        // A null JSON object or a missing "url" key leaves url null.
        url = json == null ? null : json.optString("url", null);
    }

    CreativeModel(Parcel in) {
        // Reads in the same order that writeToParcel writes.
        url = in.readString();
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        // Valid only when the URL is neither null nor empty.
        return !TextUtils.isEmpty(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
