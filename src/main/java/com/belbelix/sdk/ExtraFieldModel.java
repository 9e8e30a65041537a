/*
 * A Parcelable extra field with an id, a type and a value, parsed from JSON. createList keeps only
 * valid entries, meaning a known type and a non-empty id. writeToParcel and the Parcel constructor
 * must use the same order: id, value, then type name.
 */
package com.belbelix.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class ExtraFieldModel implements Parcelable {

    public static final Creator<ExtraFieldModel> CREATOR = new Creator<ExtraFieldModel>() {
        @Override
        public ExtraFieldModel createFromParcel(final Parcel source) {
            return new ExtraFieldModel(source);
        }

        @Override
        public ExtraFieldModel[] newArray(final int size) {
            return new ExtraFieldModel[size];
        }
    };

    private String id = "";
    /**
     * A missing or unknown "type" makes valueOf throw, so the field stays INVALID.
     */
    private Type type = Type.INVALID;
    private String value = "";

    ExtraFieldModel(final JSONObject jsonObject) {

        if (jsonObject != null) {
            this.id = jsonObject.optString("id");
            try {
                // Upper-casing with Locale.ROOT avoids locale-specific casing, so "image" always
                // becomes IMAGE.
                this.type = Type.valueOf(jsonObject.optString("type").toUpperCase(Locale.ROOT));
            } catch (Exception e) {
                // ignore
            }
            this.value = jsonObject.optString("value");
        }
    }
    ExtraFieldModel(final Parcel parcel) {
        this.id = parcel.readString();
        this.value = parcel.readString();
        // Reads in the order writeToParcel writes: id, value, type name.
        this.type = Type.valueOf(parcel.readString());
    }

    public static List<ExtraFieldModel> createList(JSONArray extraFields) {
        List<ExtraFieldModel> result = new ArrayList<ExtraFieldModel>();

        if (extraFields != null) {

            int length = extraFields.length();

            for (int i = 0; i < length; i++) {

                // A non-object element yields a null JSONObject. The defaults stay, and the entry
                // is dropped as invalid.
                ExtraFieldModel extraFieldModel = new ExtraFieldModel(extraFields.optJSONObject(i));

                if (extraFieldModel.isValid()) {
                    result.add(extraFieldModel);
                }
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return this.id;
    }

    public Type getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isValid() {
        return this.type != Type.INVALID && !TextUtils.isEmpty(this.id);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.id);
        dest.writeString(this.value);
        // type is never null, because it starts as INVALID.
        dest.writeString(this.type.name());
    }

    enum Type {
        INVALID,
        TEXT,
        IMAGE
    }
}
