/*
 * Carries one poll's identifiers, title, option texts, expiry, vote and comment counts and author
 * fields, and lets Android move it between components as a Parcel. writeToParcel and the Parcel
 * constructor read and write the same fields by position, so they must stay in the same order, and
 * CREATOR is what Android calls to rebuild an instance.
 */
package com.elnovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Poll implements Parcelable {

    public long pollID;
    public long updateTime;
    public String title;
    public String authorNetwork;
    public String authorNetworkID;
    public String displayName;
    public ArrayList<String> options;
    public long expirationDate;
    public int totalVotes;
    public int upVotes;
    public int downVotes;
    public int commentsCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here puts display name and the author fields last, unlike the
        // declaration order; the Parcel constructor reads by position, so adding, removing or
        // moving a field means changing both methods the same way.
        dest.writeLong(this.pollID);
        dest.writeLong(this.updateTime);
        dest.writeString(this.title);
        dest.writeStringList(this.options);
        dest.writeLong(this.expirationDate);
        dest.writeInt(this.totalVotes);
        dest.writeInt(this.upVotes);
        dest.writeInt(this.downVotes);
        dest.writeInt(this.commentsCount);
        dest.writeString(this.displayName);
        dest.writeString(this.authorNetwork);
        dest.writeString(this.authorNetworkID);

    }

    public Poll() {
    }

    protected Poll(Parcel in) {
        this.pollID = in.readLong();
        this.updateTime = in.readLong();
        this.title = in.readString();
        // createStringArrayList gives back null when a null options list was written, so options
        // can come back null and readers must allow for that.
        this.options = in.createStringArrayList();
        this.expirationDate = in.readLong();
        this.totalVotes = in.readInt();
        this.upVotes = in.readInt();
        this.downVotes = in.readInt();
        this.commentsCount = in.readInt();
        this.displayName = in.readString();
        this.authorNetwork = in.readString();
        this.authorNetworkID = in.readString();

    }

    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel source) {
            return new Poll(source);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
}
