/*
 * Records the user's own actions on one Soapbox entry. Vote status is a single value (0, 1 or 2),
 * so upVote and downVote overwrite each other, and nothing here returns it to STATUS_NONE. The
 * report flag only goes from false to true.
 */
package com.elnovik.model;

import android.text.TextUtils;

/**
 * What the user did to one Soapbox entry: the vote status, whether it was reported, and for polls
 * the option voted for and the read token the server gave for the results.
 */
public class SoapboxMetadata {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_UPVOTED = 1;
    public static final int STATUS_DOWNVOTED = 2;

    public long id;
    public int status;
    /** SoapboxEntry.TYPE_POLL or TYPE_POST. */
    public int type;
    public boolean reported;
    public String readToken;
    public String votedOption;

    /**
     * Starts with no vote, not reported, and no poll option or read token.
     */
    public SoapboxMetadata(long id, int type) {
        this(id, STATUS_NONE, type);
    }

    public SoapboxMetadata(long id, int status, int type) {
        this.id = id;
        this.status = status;
        this.type = type;
    }

    /** A copy; a null source gives empty metadata. */
    public SoapboxMetadata(SoapboxMetadata other) {
        // A null source leaves id 0, status STATUS_NONE, type 0, reported false and both strings
        // null.
        if (other != null) {
            id = other.id;
            status = other.status;
            type = other.type;
            reported = other.reported;
            readToken = other.readToken;
            votedOption = other.votedOption;
        }
    }

    public static int typeOf(SoapboxEntry entry) {
        return entry.getType();
    }

    public boolean userCastedPollVote() {
        // True only for an option that is neither null nor empty; TextUtils.isEmpty covers both
        // cases.
        return !TextUtils.isEmpty(votedOption);
    }

    public boolean isUpVoted() {
        return status == STATUS_UPVOTED;
    }

    public boolean isDownVoted() {
        return status == STATUS_DOWNVOTED;
    }

    public void upVote() {
        status = STATUS_UPVOTED;
    }

    public void downVote() {
        status = STATUS_DOWNVOTED;
    }

    public void report() {
        reported = true;
    }

    public boolean isReported() {
        return reported;
    }
}
