/*
 * Holds a badge's type and level and passes it between Android components as a Parcel.
 */
package com.elnovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A badge shown beside an author (Gson): its type and level.
 */
public class Badge implements Parcelable {
    public String type;
    public int level;

    /**
     * Reads the fields in the order writeToParcel writes them, string then int; changing one side
     * without the other misreads every later field.
     */
    protected Badge(Parcel in) {
        type = in.readString();
        level = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(level);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel source) {
            return new Badge(source);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
