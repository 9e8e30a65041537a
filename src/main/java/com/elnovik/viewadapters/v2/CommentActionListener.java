/*
 * Callbacks from a comment row's controls, each carrying the comment acted on; the vote call also
 * passes an author type and a boolean vote.
 */
package com.elnovik.viewadapters.v2;

import com.elnovik.model.Comment;

public interface CommentActionListener {
    void onCommentDeletePressed(Comment comment);

    void onCommentVotePressed(Comment comment, int authorType, boolean vote);

    void onCommentReportPressed(Comment comment);

    void onCommentBlockPressed(Comment comment);

    void onCommentReplyPressed(Comment comment);
}
