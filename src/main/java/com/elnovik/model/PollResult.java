/*
 * Holds the outcome of a poll-results request: a success flag, vote counts keyed by option name,
 * an error text, a read token and up/down vote counts. Besides the Parcel round trip, it derives
 * totals and whole-number percentages from the votes map, and isValid gates whether the map can be
 * shown at all.
 */
package com.elnovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.LogUtils;

import java.util.HashMap;

public class PollResult implements Parcelable {
    public boolean success;
    public HashMap<String, Integer> votes;
    public String error;
    public String readToken;
    public int downVotes;
    public int upVotes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as one byte, 1 or 0; the constructor turns any non-zero byte back
        // into true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        // The map goes through Java serialization, and the constructor casts it back without a
        // check, so it must hold only String keys and Integer values.
        dest.writeSerializable(this.votes);
        dest.writeString(this.error);
        dest.writeString(this.readToken);
        dest.writeInt(this.downVotes);
        dest.writeInt(this.upVotes);
    }

    public PollResult() {
    }

    protected PollResult(Parcel in) {
        this.success = in.readByte() != 0;
        this.votes = (HashMap<String, Integer>) in.readSerializable();
        this.error = in.readString();
        this.readToken = in.readString();
        this.downVotes = in.readInt();
        this.upVotes = in.readInt();
    }

    public static final Creator<PollResult> CREATOR = new Creator<PollResult>() {
        @Override
        public PollResult createFromParcel(Parcel source) {
            return new PollResult(source);
        }

        @Override
        public PollResult[] newArray(int size) {
            return new PollResult[size];
        }
    };

    /**
     * Sums every option's count; a null map counts as no votes and returns 0.
     */
    public int getTotalVotes() {
        int voteCount = 0;
        if (votes == null) {
            voteCount = 0;
        } else {
            for (Integer i : votes.values()) {
                voteCount += i;
            }
        }

        return voteCount;
    }

    /**
     * A null map gives 0 without logging, while a map that lacks the option logs a warning and
     * also gives 0.
     */
    public int countOf(String optionName) {
        int votesForOption = 0;
        if (votes != null) {
            Integer tempVoteCount = votes.get(optionName);

            if (tempVoteCount == null) {
                LogUtils.LOGW(SoapboxManager.TAG, String.format("Could not find count for option %s", optionName));
                votesForOption = 0;
            } else {
                votesForOption = tempVoteCount;
            }
        }

        return votesForOption;
    }

    /**
     * The total is checked first so an empty result returns 0 instead of dividing by zero. For
     * counts {A:1, B:2}, B gives 100 * (2 / 3) = 66.67, truncated to 66, so the shown percentages
     * can add up to less than 100.
     */
    public int percentOf(String optionName) {
        int voteCount = getTotalVotes();

        if (voteCount == 0) {
            return 0;
        }

        float votesForOption = countOf(optionName);
        float percent = 100 * (votesForOption / voteCount);

        return (int) percent;
    }

    /**
     * Valid only when the request succeeded and a votes map is present; either alone is not
     * enough.
     */
    public boolean isValid() {
        return votes != null && success;
    }
}
