/*
 * Bundles the target of a comment action: the entry's id and comment type, fixed at creation, plus
 * a title and author that only createForSoapbox fills in.
 */
package com.elnovik.social;

import com.elnovik.model.SoapboxEntry;

/**
 * Where a comment action goes: the entry's id and comment type (1 = post, 2 = poll), and for
 * reports the entry's title and author as well.
 */
public class CommentPostData {
    public final long itemId;
    public final int commentType;
    public String title;
    public String author;

    private CommentPostData(long itemId, int commentType) {
        this.itemId = itemId;
        this.commentType = commentType;
    }

    public static CommentPostData createWithSoapboxIds(SoapboxEntry entry) {
        return new CommentPostData(entry.getId(), entry.getCommentType());
    }

    public static CommentPostData createForSoapbox(SoapboxEntry entry) {
        CommentPostData data = createWithSoapboxIds(entry);
        // report sends this title, so data built by createWithSoapboxIds reports a null one.
        data.title = entry.title;
        data.author = entry.displayName;
        return data;
    }

    /** The path part of the entry's comment endpoints: "post" or "poll". */
    public String kind() {
        // Only 2 maps to "poll"; 1 and any other value give "post".
        return commentType == 2 ? "poll" : "post";
    }
}
