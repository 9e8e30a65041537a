/*
 * Models one feed entry that is either a poll or a post, told apart by which id is positive,
 * together with its text, options, counts, badges and an optional PollResult. It goes through a
 * Parcel in a fixed field order, nesting the PollResult and the badge list. setFrom merges a
 * fetched poll-results response into an entry that already exists.
 */
package com.elnovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.elnovik.tasks.GetPollResultsTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class SoapboxEntry implements Parcelable {
    /**
     * The IntDef below limits getType's return value to these two constants at lint time; with
     * source retention it has no cost at runtime.
     */
    public static final int TYPE_POLL = 0;
    public static final int TYPE_POST = 1;

    @IntDef({TYPE_POLL, TYPE_POST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SoapboxEntryType {
    }


    public long postID;
    public long pollID;
    public long postTime;
    public long updateTime;
    public String title;
    public String previewText;
    public String displayName;
    @Nullable public ArrayList<String> options;
    /**
     * -1 is the marker for "no expiration data"; hasExpirationData and isPollExpired both test
     * against it, so it must not be used as a real expiry value.
     */
    public long expirationDate = -1;
    public int totalVotes;
    public int upVotes;
    public int downVotes;
    public int commentsCount;
    public PollResult pollResult;
    public List<Badge> badges;
    public String body;
    public String authorNetwork;
    public String authorNetworkID;

    public SoapboxEntry() {
    }

    /**
     * isPoll and isPost are checked separately, so an entry with both ids positive is both;
     * getType and getCommentType then favour the poll, while getId favours the post.
     */
    public boolean isPoll() {
        return pollID > 0;
    }

    public boolean isPost() {
        return postID > 0;
    }

    public boolean hasExpirationData() {
        return expirationDate != -1;
    }

    /**
     * Counts as expired for 0 or any negative value except the -1 marker: 0 gives true, -1 gives
     * false, and any positive value gives false.
     */
    public boolean isPollExpired() {
        return expirationDate <= 0 && expirationDate != -1;
    }

    /**
     * Falls back to pollID whenever postID is not positive, so an entry with neither id returns
     * pollID, which is 0 or less.
     */
    public long getId() {
        return isPost() ? postID : pollID;
    }

    /**
     * Needs a PollResult that is present, succeeded and has a votes map.
     */
    public boolean hasPollResults() {
        return pollResult != null && pollResult.isValid();
    }

    // 2 = poll root comment type, 1 = post root comment type
    public int getCommentType() {
        // Follows isPoll, so an entry with both ids positive gets the poll type 2.
        return isPoll() ? 2 : 1;
    }

    @SoapboxEntryType
    public int getType() {
        return isPoll() ? TYPE_POLL : TYPE_POST;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.postID);
        dest.writeLong(this.pollID);
        dest.writeLong(this.postTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.title);
        dest.writeString(this.previewText);
        dest.writeStringList(this.options);
        dest.writeLong(this.expirationDate);
        dest.writeInt(this.totalVotes);
        dest.writeInt(this.upVotes);
        dest.writeInt(this.downVotes);
        dest.writeInt(this.commentsCount);
        dest.writeString(this.displayName);
        dest.writeString(this.authorNetwork);
        dest.writeString(this.authorNetworkID);
        // pollResult may be null: writeParcelable writes a null marker and readParcelable returns
        // null. Badges are written as a typed list and read back with Badge.CREATOR.
        dest.writeParcelable(this.pollResult, flags);
        dest.writeTypedList(this.badges);
        dest.writeString(this.body);
    }

    protected SoapboxEntry(Parcel in) {
        this.postID = in.readLong();
        this.pollID = in.readLong();
        this.postTime = in.readLong();
        this.updateTime = in.readLong();
        this.title = in.readString();
        this.previewText = in.readString();
        this.options = in.createStringArrayList();
        this.expirationDate = in.readLong();
        this.totalVotes = in.readInt();
        this.upVotes = in.readInt();
        this.downVotes = in.readInt();
        this.commentsCount = in.readInt();
        this.displayName = in.readString();
        this.authorNetwork = in.readString();
        this.authorNetworkID = in.readString();
        // PollResult's class loader is passed so readParcelable can find that class and its
        // CREATOR when unparcelling.
        this.pollResult = in.readParcelable(PollResult.class.getClassLoader());
        this.badges = in.createTypedArrayList(Badge.CREATOR);
        this.body = in.readString();
    }

    public static final Creator<SoapboxEntry> CREATOR = new Creator<SoapboxEntry>() {
        @Override
        public SoapboxEntry createFromParcel(Parcel source) {
            return new SoapboxEntry(source);
        }

        @Override
        public SoapboxEntry[] newArray(int size) {
            return new SoapboxEntry[size];
        }
    };

    /**
     * pollResponse and its poll must be non-null. A PollResult made here gets only votes, so its
     * success stays false and hasPollResults stays false until success is set elsewhere. Title,
     * ids, expiration date and totalVotes are left as they were; options, badges and the counts
     * are replaced by the response's values.
     */
    public void setFrom(GetPollResultsTask.PollResultResponse pollResponse) {
        if (pollResult == null) {
            pollResult = new PollResult();
        }

        pollResult.votes = pollResponse.votes;
        authorNetwork = pollResponse.poll.authorNetwork;
        authorNetworkID = pollResponse.poll.authorNetworkID;
        badges = pollResponse.poll.badges;
        updateTime = pollResponse.poll.updateTime;
        this.options = pollResponse.poll.options;
        this.upVotes = pollResponse.poll.upVotes;
        this.downVotes = pollResponse.poll.downVotes;
        this.commentsCount = pollResponse.poll.commentsCount;
        this.displayName = pollResponse.poll.displayName;
        this.postTime = pollResponse.poll.postTime;
    }
}
