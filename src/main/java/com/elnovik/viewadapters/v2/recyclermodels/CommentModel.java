/*
 * Binds one comment into a list row. It indents the row by depth, fills the author, time, text,
 * score and avatar, and tints the vote arrows by the user's own vote. Delete shows only for the
 * current user's own comments; report and block show for everyone else's. A single click listener,
 * rebuilt on every bind, routes each action button by view id to the CommentActionListener.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.R;
import com.elnovik.model.Comment;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.CommentActionListener;

/**
 * A comment row. Replies are indented by their depth under the comment they answer; the user's
 * own comments can be deleted, others' reported or their author blocked.
 */
public class CommentModel extends RecyclerViewModel<Comment, CommentModel.CommentViewHolder> {
    /**
     * The view type that getItemType returns for every comment row.
     */
    public static final int TYPE_COMMENT = 3;
    /**
     * The indent per reply level, converted through CommonUtilities.getSizeInDp before use.
     */
    private static final int INDENT_DP = 24;

    private final CommentActionListener listener;
    private final ImageLoader imageLoader;
    /**
     * Passed back with vote presses so the listener can tell which comment list the vote came
     * from.
     */
    private final int commentType;

    public CommentModel(Context context, Comment comment, CommentActionListener listener, ImageLoader imageLoader, int commentType) {
        super(context, comment);
        this.listener = listener;
        this.imageLoader = imageLoader;
        this.commentType = commentType;
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // Only the start padding changes, so the layout's top, right and bottom padding stay.
        // Example: depth 2 gives twice the size of one 24 indent step, and depth 0 gives no
        // indent.
        holder.itemView.setPadding(CommonUtilities.getSizeInDp(context, INDENT_DP) * model.getDepth(),
                holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
        holder.author.setText(model.getDisplayName());
        // A time of 0 shows an empty label. Any other time shows relative to now at minute
        // resolution, so a comment seconds old reads as zero minutes.
        holder.time.setText(model.time == 0 ? "" : DateUtils.getRelativeTimeSpanString(model.time,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        holder.text.setText(model.text);
        // Shows the net score. Example: 5 upvotes and 2 downvotes show "3", and more downvotes
        // than upvotes show a negative number.
        holder.votes.setText(String.valueOf(model.upVotes - model.downVotes));
        imageLoader.loadUserAvatar(holder.avatar, model.authorNetwork, model.getAuthorNetworkID());

        int colorDefault = ContextCompat.getColor(context, R.color.comment_actions_default);
        // userVote 1 tints the up arrow, -1 tints the down arrow, and any other value leaves both
        // in the default color.
        UIUtils.tintImageView(holder.upVote, model.userVote == 1 ? ContextCompat.getColor(context, R.color.comment_upvoted) : colorDefault);
        UIUtils.tintImageView(holder.downVote, model.userVote == -1 ? ContextCompat.getColor(context, R.color.comment_downvoted) : colorDefault);

        // Visibility is set both ways on every bind, so a recycled row never keeps the buttons of
        // its previous comment.
        boolean own = CommentsManager.isCurrentUser(model.getAuthorNetworkID());
        holder.delete.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.report.setVisibility(own ? View.GONE : View.VISIBLE);
        holder.block.setVisibility(own ? View.GONE : View.VISIBLE);

        // The listener reads model when clicked, and each bind replaces it, so a recycled row acts
        // on its current comment.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.action_up_vote) {
                    listener.onCommentVotePressed(model, commentType, true);
                } else if (id == R.id.action_down_vote) {
                    listener.onCommentVotePressed(model, commentType, false);
                } else if (id == R.id.action_reply) {
                    listener.onCommentReplyPressed(model);
                } else if (id == R.id.action_report) {
                    listener.onCommentReportPressed(model);
                } else if (id == R.id.action_block) {
                    listener.onCommentBlockPressed(model);
                } else if (id == R.id.action_delete) {
                    listener.onCommentDeletePressed(model);
                }
            }
        };
        // All six buttons share one listener, which tells them apart by the ids the holder found
        // them with.
        for (View action : new View[]{holder.upVote, holder.downVote, holder.reply, holder.report, holder.block, holder.delete}) {
            action.setOnClickListener(onClick);
        }
    }

    @Override
    public int getItemType() {
        return TYPE_COMMENT;
    }

    @Override
    public long getItemId() {
        // This id lets RecyclerViewModel.isSameItem match the same comment across list updates.
        return model.getId();
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView author;
        public final TextView time;
        public final TextView text;
        public final TextView votes;
        public final ImageView upVote;
        public final ImageView downVote;
        public final TextView reply;
        public final TextView report;
        public final TextView block;
        public final TextView delete;

        public CommentViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.image_avatar);
            author = (TextView) v.findViewById(R.id.text_author);
            time = (TextView) v.findViewById(R.id.text_time);
            text = (TextView) v.findViewById(R.id.text_comment);
            votes = (TextView) v.findViewById(R.id.action_vote_count);
            upVote = (ImageView) v.findViewById(R.id.action_up_vote);
            downVote = (ImageView) v.findViewById(R.id.action_down_vote);
            reply = (TextView) v.findViewById(R.id.action_reply);
            report = (TextView) v.findViewById(R.id.action_report);
            block = (TextView) v.findViewById(R.id.action_block);
            delete = (TextView) v.findViewById(R.id.action_delete);
        }
    }
}
