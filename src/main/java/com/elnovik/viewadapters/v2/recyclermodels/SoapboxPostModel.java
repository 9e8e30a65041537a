/*
 * Binds one soapbox entry to a post row in a RecyclerView, in either a compact list mode or a
 * detailed mode. onBindViewHolder fills in the title, the body or preview, the metadata, the
 * avatar and the click handlers. It then calls bindSoapboxOptions for the comment count, the vote
 * score and the vote arrows, and setFontSize for the text sizes. Vote state is read from
 * SoapboxManager metadata once per bind. Every user action is passed to an optional
 * SoapboxActionListener, and PostViewHolder looks up the row's views once so binds can reuse them.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.SoapboxMetadata;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.SoapboxActionListener;

public class SoapboxPostModel extends RecyclerViewModel<SoapboxEntry, SoapboxPostModel.PostViewHolder> {

    /**
     * View-type code returned by getItemType, which lets the adapter tell post rows apart from
     * other row types.
     */
    public static final int TYPE_POST = 1;

    private final ImageLoader imageLoader;
    /**
     * May be null; every click handler checks it first, so a null listener turns all taps into
     * no-ops.
     */
    @Nullable
    private final SoapboxActionListener listener;
    private SoapboxManager soapboxManager;
    private final CommentsManager commentsManager;
    /**
     * Chooses between the full body and the truncated preview, decides whether the
     * blocked-comments indicator can show, and decides whether tapping the whole row opens the
     * entry.
     */
    private final boolean isDetailedView;

    public SoapboxPostModel(Context context, SoapboxEntry model, ImageLoader imageLoader, @Nullable SoapboxActionListener listener, boolean isDetailedView) {
        super(context, model);
        this.imageLoader = imageLoader;
        this.listener = listener;
        commentsManager = CommentsManager.getInstance(context);
        soapboxManager = SoapboxManager.getInstance(context);
        this.isDetailedView = isDetailedView;
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        SoapboxManager.isEntryOwnerOfAnyNetwork(model);
        holder.title.setText(model.title);
        // Each branch sets visibility explicitly because recycled holders keep whatever state an
        // earlier bind left on them.
        if(isDetailedView) {
            if (!TextUtils.isEmpty(model.body)) {
                // In detailed mode web URLs in the body become tappable links.
                holder.content.setAutoLinkMask(Linkify.WEB_URLS);
                holder.content.setText(model.body);
                holder.content.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.GONE);
            }
            // The check is keyed by comment type, entry id and the entry's comment count.
            boolean filtered = commentsManager.hasAnyFilteredComments(model.getCommentType(), model.getId(), model.commentsCount);
            if (filtered) {
                holder.blockedCommentsIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.blockedCommentsIndicator.setVisibility(View.GONE);
            }
        }else{
            // List rows never show the blocked-comments indicator, even if a recycled holder
            // showed it before.
            holder.blockedCommentsIndicator.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(model.previewText)){
                holder.content.setText(getPreviewText());
                holder.content.setVisibility(View.VISIBLE);
            }else{
                holder.content.setVisibility(View.GONE);
            }
        }

        // A postTime of 0 is treated as missing, so the metadata line is hidden.
        if(model.postTime != 0) {
            holder.metadata.setVisibility(View.VISIBLE);
            holder.metadata.setText(CommonUtilities.getSoapboxMetadata(model, holder.metadata.getContext()));
            // Needed so clickable spans in the metadata text respond to taps.
            holder.metadata.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            holder.metadata.setVisibility(View.GONE);
        }

        // In list mode a tap on the row opens the entry; in detailed mode the container is
        // disabled so it does not react to taps.
        if (!isDetailedView) {
            holder.container.setEnabled(true);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSoapboxEntryPressed(model);
                    }
                }
            });
        } else {
            holder.container.setEnabled(false);
        }

        // The expand action is wired in both modes.
        holder.expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSoapboxEntryActionExpand(model);
                }
            }
        });

        // The avatar is looked up by the author's network and network id; tapping it is handled by
        // CommonUtilities with the whole entry.
        imageLoader.loadUserAvatar(holder.avatar, model.authorNetwork, model.authorNetworkID);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.handleAvatarClick(view.getContext(), model);
            }
        });

        bindSoapboxOptions(holder);
        setFontSize(holder);
    }

    /**
     * Converts the base dimension from pixels to sp, then adds the user's font increment in sp;
     * for example, a 14sp medium size with an increment of 2 gives body text 16sp. The title does
     * the same from the large dimension.
     */
    private void setFontSize(PostViewHolder holder){
        int fontIncrement = getFontIncrement();
        float defSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_medium);
        float sp = CommonUtilities.pixelsToSp(context, defSize);
        sp += fontIncrement;
        holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);

        defSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
        sp = CommonUtilities.pixelsToSp(context, defSize);
        sp += fontIncrement;
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    /**
     * Texts longer than 140 characters are cut at their last space, which may be far past index
     * 140, and then get "... " plus a coloured read-more label. For example, a 150-character
     * preview whose last space is at index 145 keeps its first 145 characters. Shorter texts, and
     * texts with no space after index 0, come back unchanged and without a span.
     */
    private Spannable getPreviewText(){
        Spannable spannable = new SpannableString(model.previewText);
        if(!TextUtils.isEmpty(model.previewText) && model.previewText.length() > 140){
            int lastIndexOfSpace = model.previewText.lastIndexOf(" ");
            if(lastIndexOfSpace > 0) {
                int readMoreColor = ContextCompat.getColor(context, R.color.read_more);
                String readMore = context.getString(R.string.read_more);
                String trimmed = model.previewText.substring(0, model.previewText.lastIndexOf(" ")).concat("... ").concat(readMore);
                spannable = new SpannableString(trimmed);
                // The colour span covers exactly the read-more label at the end of the trimmed
                // string.
                spannable.setSpan(new ForegroundColorSpan(readMoreColor), trimmed.length() - readMore.length(), trimmed.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Binds the action bar. The metadata is captured by the click listeners, so a vote made after
     * this bind is only seen once the row is bound again.
     */
    public void bindSoapboxOptions(PostViewHolder holder) {
        UIUtils.tintDrawables(holder.comments, ContextCompat.getColor(holder.upVote.getContext(), R.color.comment_actions_default));
        // The plural form follows the count; for example, 1 gives "1 " plus the singular form.
        holder.comments.setText(String.valueOf(model.commentsCount).concat(" ").concat(context.getResources().getQuantityString(R.plurals.comments_plurals, model.commentsCount)));
        // Shows the net score, which can be negative; for example, 7 up-votes and 3 down-votes
        // show 4.
        holder.actionVotesCount.setText(String.valueOf(model.upVotes - model.downVotes));
        final SoapboxMetadata metadata = soapboxManager.getMetadata(model.getId());
        int colorDownVoteChecked = ContextCompat.getColor(holder.upVote.getContext(), R.color.comment_downvoted);
        int colorUpVoteChecked = ContextCompat.getColor(holder.upVote.getContext(), R.color.comment_upvoted);
        int colorVoteDefault = ContextCompat.getColor(holder.upVote.getContext(), R.color.comment_actions_default);
        // The voted arrow gets its checked colour and the other is reset; without a vote (no
        // metadata, or metadata with neither vote) both get the default colour.
        if(metadata != null){
            if(metadata.isUpVoted()) {
                UIUtils.tintImageView(holder.downVote, colorVoteDefault);
                UIUtils.tintImageView(holder.upVote, colorUpVoteChecked);
            }else if(metadata.isDownVoted()){
                UIUtils.tintImageView(holder.upVote, colorVoteDefault);
                UIUtils.tintImageView(holder.downVote, colorDownVoteChecked);
            }else{
                UIUtils.tintImageView(holder.upVote, colorVoteDefault);
                UIUtils.tintImageView(holder.downVote, colorVoteDefault);
            }
        }else{
            UIUtils.tintImageView(holder.upVote, colorVoteDefault);
            UIUtils.tintImageView(holder.downVote,  colorVoteDefault);
        }
        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentsPressed(model);
                }
            }
        });
        holder.upVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing an arrow that is already voted does nothing, because only a vote in the
                // other direction, or a first vote, is sent to the listener.
                if(metadata == null || !metadata.isUpVoted()) {
                    if (listener != null) {
                        listener.onSoapboxEntryVotePressed(model, true);
                    }
                }
            }
        });
        holder.downVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the up-vote rule: a down-vote is sent only if the entry is not already
                // down-voted.
                if(metadata == null || !metadata.isDownVoted()) {
                    if (listener != null) {
                        listener.onSoapboxEntryVotePressed(model, false);
                    }
                }
            }
        });
    }

    @Override
    public int getItemType() {
        return TYPE_POST;
    }

    /**
     * The entry's id serves as the row id, so it stays stable across rebinds of the same entry.
     */
    @Override
    public long getItemId() {
        return model.getId();
    }

    /**
     * Reads the "font_size" preference, which defaults to 0 and then leaves the base sizes
     * unchanged.
     */
    private int getFontIncrement() {
        return SharedPreference.readInteger("font_size", 0);
    }

    /**
     * Passes the application context rather than the given context, so the model does not keep a
     * reference to the caller's context.
     */
    public static RecyclerViewModel create(Context activity, ImageLoader imageLoader, SoapboxEntry entry, SoapboxActionListener listener, boolean isDetailedView) {
        return new SoapboxPostModel(activity.getApplicationContext(), entry, imageLoader, listener, isDetailedView);
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row, not on every bind.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;
        public ImageView avatar;
        public TextView content;
        public TextView title;
        public TextView metadata;
        public TextView comments;
        public TextView blockedCommentsIndicator;
        public TextView actionVotesCount;
        public ImageView upVote;
        public ImageView downVote;
        public ImageView expand;

        public PostViewHolder(View v) {
            super(v);
            container = (ViewGroup)v.findViewById(R.id.container);
            avatar = (ImageView) v.findViewById(R.id.image_avatar);
            content = (TextView) v.findViewById(R.id.text_content);
            title = (TextView) v.findViewById(R.id.text_title);
            metadata = (TextView) v.findViewById(R.id.text_metadata);
            comments = (TextView) v.findViewById(R.id.action_comments);
            blockedCommentsIndicator = (TextView) v.findViewById(R.id.text_blocked_comments);
            actionVotesCount = (TextView) v.findViewById(R.id.action_vote_count);
            downVote = (ImageView) v.findViewById(R.id.action_down_vote);
            upVote = (ImageView) v.findViewById(R.id.action_up_vote);
            expand = (ImageView) v.findViewById(R.id.action_expand);
        }
    }
}
