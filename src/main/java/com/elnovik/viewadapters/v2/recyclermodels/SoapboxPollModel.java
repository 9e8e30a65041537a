/*
 * Binds a poll-type soapbox entry to a recycler row: its title, metadata, vote total, time left,
 * the author's avatar, one inflated row per poll option, and the comment and up/down vote action
 * bar. onBindViewHolder rebuilds the option rows first. It then chooses between showing results,
 * showing a progress bar or showing votable options, based on whether the poll has expired and
 * whether the user has voted. Option rows are looked up by child index, so every helper relies on
 * the options container holding exactly one row per entry of model.options, in the same order.
 * User actions go to the SoapboxActionListener, and a vote click fades the options and marks the
 * row as transient until results are bound.
 */
package com.elnovik.viewadapters.v2.recyclermodels;

import android.content.Context;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.model.SoapboxMetadata;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.v2.SoapboxActionListener;
import com.elnovik.views.PollOptionTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Row model for poll entries, paired with PollViewHolder; getItemType reports TYPE_POLL so the
 * adapter can tell this row kind apart.
 */
@SuppressWarnings("unused")
public class SoapboxPollModel extends RecyclerViewModel<SoapboxEntry, SoapboxPollModel.PollViewHolder> {

    /**
     * Value returned by getItemType for every instance of this model.
     */
    public static final int TYPE_POLL = 2;

    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private final SoapboxActionListener listener;
    private final SoapboxManager soapboxManager;
    private final CommentsManager commentsManager;
    /**
     * When true, the row is the detail screen: the container is not clickable, the
     * blocked-comments indicator is evaluated, and expired polls show results even when
     * pollResult.votes is null.
     */
    private final boolean isDetailedView;

    public SoapboxPollModel(Context context, SoapboxEntry model, ImageLoader imageLoader,
                            SoapboxActionListener listener, boolean isDetailedView) {
        super(context, model);
        this.imageLoader = imageLoader;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        soapboxManager = SoapboxManager.getInstance(context);
        commentsManager = CommentsManager.getInstance(context);
        this.isDetailedView = isDetailedView;
    }

    /**
     * Binding order matters: option rows must be inflated before bindPollResults, bindPollOptions
     * and setFontSize run, because all three find rows by child index.
     */
    @Override
    public void onBindViewHolder(final PollViewHolder holder, int position) {
        SoapboxManager.isEntryOwnerOfAnyNetwork(model);

        // In the list, the whole row opens the entry through the listener and the blocked-comments
        // indicator is always hidden; in detail view the container is disabled instead.
        if (!isDetailedView) {
            holder.blockedCommentsIndicator.setVisibility(View.GONE);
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

            // The value comes from hasAnyFilteredComments and makes the blocked-comments indicator
            // visible when true.
            boolean filtered = commentsManager.hasAnyFilteredComments(model.getCommentType(), model.getId(), model.commentsCount);
            if (filtered) {
                holder.blockedCommentsIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.blockedCommentsIndicator.setVisibility(View.GONE);
            }
        }

        holder.title.setText(model.title);

        // A postTime of 0 is treated as having no metadata to show; LinkMovementMethod lets links
        // inside the metadata text receive clicks.
        if (model.postTime != 0) {
            holder.metadata.setVisibility(View.VISIBLE);
            holder.metadata.setText(CommonUtilities.getSoapboxMetadata(model, holder.metadata.getContext()));
            holder.metadata.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.metadata.setVisibility(View.GONE);
        }

        // totalVotes is passed twice: once to choose the plural form and once as the format
        // argument, so 1 vote and 5 votes pick different strings.
        holder.votesCount.setText(context.getResources().getQuantityString(R.plurals.votes_plurals, model.totalVotes, model.totalVotes));

        if (model.isPollExpired()) {
            holder.timeRemaining.setText(context.getString(R.string.final_results));
        } else {
            // expirationDate is read as seconds and converted to milliseconds before formatting,
            // so a value of 90 is formatted as 90000 ms.
            holder.timeRemaining.setText(context.getString(R.string.time_left, DateTimeUtil.formatDuration(TimeUnit.SECONDS.toMillis(model.expirationDate))));
        }

        imageLoader.loadUserAvatar(holder.avatar, model.authorNetwork, model.authorNetworkID);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtilities.handleAvatarClick(view.getContext(), model);
            }
        });

        // inflate options
        holder.pollProgressBar.setVisibility(View.GONE);
        // Clearing first keeps a recycled holder from keeping rows of an earlier entry; after the
        // loop the child count equals options.size(), which fillOptionsCollections and setFontSize
        // depend on.
        holder.pollOptionsContainer.removeAllViews();

        if (model.options != null) {
            for (int i = 0; i < model.options.size(); i++) {
                // attachToRoot is true, so each row is added straight to the container in option
                // order.
                inflater.inflate(R.layout.poll_option_row, holder.pollOptionsContainer, true);
            }
        }

        // Expired polls show results only if a result exists and either has votes or this is the
        // detail view; otherwise the progress bar stays up in place of results.
        if (model.isPollExpired()) {
            if (model.pollResult != null && (model.pollResult.votes != null || isDetailedView)) {
                bindPollResults(holder);

            } else {
                holder.pollProgressBar.setVisibility(View.VISIBLE);
            }

        } else if (soapboxManager.hasUserCastedVote(model)) {
            // A user who voted but has no result yet sees the progress bar in the list; in detail
            // view bindPollResults is still called, and it binds nothing while pollResult is null.
            if (model.pollResult == null && !isDetailedView) {
                holder.pollProgressBar.setVisibility(View.VISIBLE);
            } else {
                bindPollResults(holder);
            }

        } else {
            // Polls that are still open and not yet voted on show clickable options.
            bindPollOptions(holder);
        }

        // bind soapbox options

        holder.expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSoapboxEntryActionExpand(model);
                }
            }
        });

        // The action bar is bound on every path, regardless of the poll state chosen above.
        bindSoapboxOptions(holder);

        setFontSize(holder);
    }

    /**
     * Binds the comment count, net vote score and up/down vote tints and clicks. It is also
     * public, so it can be called without a full rebind.
     */
    public void bindSoapboxOptions(final PollViewHolder holder) {
        Context context = holder.upVote.getContext();

        UIUtils.tintDrawables(holder.comments, ContextCompat.getColor(context, R.color.comment_actions_default));

        // Builds text such as "3 " plus the plural form chosen for 3; the plural string is fetched
        // without format arguments.
        holder.comments.setText(String.valueOf(model.commentsCount)
                .concat(" ")
                .concat(this.context.getResources().getQuantityString(R.plurals.comments_plurals, model.commentsCount)));

        // Shows the net score, for example 7 up and 2 down gives "5"; the result can be negative.
        holder.actionVotesCount.setText(String.valueOf(model.upVotes - model.downVotes));

        // Read once per bind; the click listeners below capture this object, so whether a repeat
        // vote is ignored depends on the state seen at bind time.
        final SoapboxMetadata metadata = soapboxManager.getMetadata(model.getId());

        final int colorDownVoteChecked = ContextCompat.getColor(context, R.color.comment_downvoted);
        final int colorUpVoteChecked = ContextCompat.getColor(context, R.color.comment_upvoted);
        final int colorVoteDefault = ContextCompat.getColor(context, R.color.comment_actions_default);
        // When metadata exists but is neither up- nor down-voted, both icons get the default tint.
        if (metadata != null) {
            //metadata exists
            if (metadata.isUpVoted()) {
                UIUtils.tintImageView(holder.downVote, colorVoteDefault);
                UIUtils.tintImageView(holder.upVote, colorUpVoteChecked);
            } else if (metadata.isDownVoted()) {
                UIUtils.tintImageView(holder.upVote, colorVoteDefault);
                UIUtils.tintImageView(holder.downVote, colorDownVoteChecked);
            } else {
                UIUtils.tintImageView(holder.upVote, colorVoteDefault);
                UIUtils.tintImageView(holder.downVote, colorVoteDefault);
            }

        } else {
            //metadata does not exist
            UIUtils.tintImageView(holder.upVote, colorVoteDefault);
            UIUtils.tintImageView(holder.downVote, colorVoteDefault);

        }

        holder.comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentsPressed(model);
                }
            }
        });

        // A vote in the same direction as the recorded one is dropped; a vote in the opposite
        // direction or with no record is forwarded with true for up and false for down.
        holder.upVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore if already up-voted
                if ((metadata == null || !metadata.isUpVoted()) && listener != null) {
                    listener.onSoapboxEntryVotePressed(model, true);
                }
            }
        });

        holder.downVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore if already down-voted
                if ((metadata == null || !metadata.isDownVoted()) && listener != null) {
                    listener.onSoapboxEntryVotePressed(model, false);
                }
            }
        });
    }

    /**
     * Shows each non-empty option with its vote share and whether the user chose it. Nothing is
     * bound unless both options and pollResult are present.
     */
    private void bindPollResults(final PollViewHolder holder) {
        if (model.options != null && model.pollResult != null) {
            // Clears the transient state set by animateOnPollVoted, so the row can be recycled
            // normally once results arrive.
            if (ViewCompat.hasTransientState(holder.itemView)) {
                ViewCompat.setHasTransientState(holder.itemView, false);
            }

            holder.pollOptionsContainer.setVisibility(View.VISIBLE);

            // Restores the options from the 0.3 alpha left by the vote animation.
            if (holder.pollOptionsContainer.getAlpha() < 1) {
                holder.pollOptionsContainer.animate().alpha(1).setDuration(200).start();
            }

            // Result rows do not vote; one shared listener only explains why, with a closed-poll
            // or already-voted message.
            View.OnClickListener pollResultsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isPollExpired()) {
                        Snackbar.make(holder.itemView, R.string.poll_closed, Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(holder.itemView, R.string.already_voted, Snackbar.LENGTH_LONG).show();
                    }
                }
            };

            List<PollOptionTextView> optionTextViews = new ArrayList<>();
            List<TextView> percentTextViews = new ArrayList<>();
            List<ViewGroup> optionContainers = new ArrayList<>();

            fillOptionsCollections(holder.pollOptionsContainer, optionTextViews, percentTextViews, optionContainers);

            for (int i = 0; i < model.options.size(); i++) {
                String option = model.options.get(i);

                // Empty option strings are skipped, so their freshly inflated rows keep the
                // layout's default look and get no listener.
                if (!TextUtils.isEmpty(option)) {
                    PollOptionTextView optionText = optionTextViews.get(i);
                    TextView percentText = percentTextViews.get(i);
                    ViewGroup optionContainer = optionContainers.get(i);

                    optionText.setVisibility(View.VISIBLE);
                    optionText.setPollOption(option);
                    optionText.setTag(option);
                    // Passes this option's count, the poll total and whether the user picked this
                    // option, so the view can draw its share.
                    optionText.initPostVote(model.pollResult.countOf(option), model.pollResult.getTotalVotes(), soapboxManager.hasUserVotedOption(model, option));
                    optionText.setOnClickListener(pollResultsClickListener);
                    percentText.setVisibility(View.VISIBLE);
                    // The percent value must be an integer; for example, 42 renders as "42%",
                    // where %% writes a literal percent sign.
                    percentText.setText(String.format("%1$d%%", model.pollResult.percentOf(option)));

                    optionContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the options as votable with percentages hidden; each click re-checks voting
     * eligibility before doing anything.
     */
    private void bindPollOptions(final PollViewHolder holder) {
        if (model.options != null) {
            List<PollOptionTextView> optionTextViews = new ArrayList<>();
            List<TextView> percentTextViews = new ArrayList<>();
            List<ViewGroup> optionContainers = new ArrayList<>();

            fillOptionsCollections(holder.pollOptionsContainer, optionTextViews, percentTextViews, optionContainers);

            for (int i = 0; i < model.options.size(); i++) {
                String option = model.options.get(i);

                if (!TextUtils.isEmpty(option)) {
                    PollOptionTextView optionText = optionTextViews.get(i);
                    TextView percentText = percentTextViews.get(i);
                    ViewGroup optionContainer = optionContainers.get(i);

                    percentText.setVisibility(View.GONE);

                    optionContainer.setVisibility(View.VISIBLE);

                    optionText.setVisibility(View.VISIBLE);
                    optionText.setTag(option);
                    optionText.setPollOption(option);
                    optionText.initPreVote();
                    optionText.setClickable(true);

                    optionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked at click time, so a vote recorded or results arriving after
                            // binding still block further votes.
                            if (canCastVote()) {
                                // The fade and progress animation runs only for logged-in users,
                                // but the listener is called either way.
                                if (CommentsManager.isLoggedIn()) {
                                    animateOnPollVoted(holder);
                                }

                                if (listener != null
                                        && v.getTag() instanceof String) {
                                    listener.onPollOptionPressed(model, (String) v.getTag());
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects, for each option index i, the row at child i together with its option and percent
     * views, so the three lists share indexes with model.options.
     */
    private void fillOptionsCollections(ViewGroup pollOptionsContainer,
                                        List<PollOptionTextView> optionTextViews,
                                        List<TextView> percentTextViews,
                                        List<ViewGroup> optionContainers) {
        if (model.options != null) {
            for (int i = 0; i < model.options.size(); i++) {
                ViewGroup container = (ViewGroup) pollOptionsContainer.getChildAt(i);
                PollOptionTextView optionTextView = (PollOptionTextView) container.findViewById(R.id.text_option);
                TextView percentText = (TextView) container.findViewById(R.id.text_option_percent);

                optionTextViews.add(optionTextView);
                percentTextViews.add(percentText);
                optionContainers.add(container);
            }
        }
    }

    /**
     * Fades the options to 0.3 over 600 ms and grows the progress bar from invisible at 30% scale
     * to full size over 800 ms.
     */
    private void animateOnPollVoted(final PollViewHolder holder) {
        // Transient state tells the RecyclerView not to recycle this row while the animation runs;
        // bindPollResults clears it.
        if (!ViewCompat.hasTransientState(holder.itemView)) {
            ViewCompat.setHasTransientState(holder.itemView, true);
        }

        ViewPropertyAnimator optionsAnimator = holder.pollOptionsContainer.animate().alpha(0.3f).setDuration(600);
        ViewPropertyAnimator progressAnimator = holder.pollProgressBar.animate().alpha(1).scaleX(1).scaleY(1).setDuration(800);

        // Starting values are applied after the animators are built but before they start, so the
        // bar animates from these values to alpha 1 and scale 1.
        ViewCompat.setAlpha(holder.pollProgressBar, 0);
        ViewCompat.setScaleX(holder.pollProgressBar, 0.3f);
        ViewCompat.setScaleY(holder.pollProgressBar, 0.3f);

        holder.pollProgressBar.setVisibility(View.VISIBLE);

        optionsAnimator.start();
        progressAnimator.start();
    }

    /**
     * Voting is allowed only if the user has not voted, the poll has not expired and no results
     * are present.
     */
    private boolean canCastVote() {
        return !(soapboxManager.hasUserCastedVote(model)
                || model.isPollExpired() || model.hasPollResults());
    }

    @Override
    public int getItemType() {
        return TYPE_POLL;
    }

    /**
     * Applies the user's font increment in sp on top of the default sizes; for example, a base
     * that converts to 16 sp with an increment of 2 gives 18 sp.
     */
    private void setFontSize(PollViewHolder holder) {
        int fontIncrement = getFontIncrement();
        float defSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_big);
        float sp = CommonUtilities.pixelsToSp(context, defSize);
        sp += fontIncrement;

        // Sizes are applied only when the row count matches the option count. The title is resized
        // only inside this branch, so a mismatch leaves it unchanged too.
        if (model.options != null
                && holder.pollOptionsContainer != null
                && holder.pollOptionsContainer.getChildCount() == model.options.size()) {

            for (int i = 0; i < model.options.size(); i++) {
                ViewGroup container = (ViewGroup) holder.pollOptionsContainer.getChildAt(i);

                PollOptionTextView optionTextView = (PollOptionTextView) container.findViewById(R.id.text_option);
                TextView percentText = (TextView) container.findViewById(R.id.text_option_percent);

                percentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
                optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }

            defSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_large);
            sp = CommonUtilities.pixelsToSp(context, defSize);
            sp += fontIncrement;

            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }

    }

    /**
     * Reads the stored increment, or 0 when none is saved, which leaves the default sizes
     * unchanged.
     */
    private int getFontIncrement() {
        return SharedPreference.readInteger("font_size", 0);
    }

    /**
     * Builds the model with the application context, so the model holds that context rather than
     * the context passed in.
     */
    public static RecyclerViewModel create(Context activity, ImageLoader imageLoader, SoapboxEntry soapboxEntry, SoapboxActionListener listener, boolean isDetailedView) {
        return new SoapboxPollModel(activity.getApplicationContext(), soapboxEntry, imageLoader, listener, isDetailedView);
    }

    /**
     * Holds the row's views, looked up once by id when the holder is created; option rows are not
     * held here and are found by index on each bind.
     */
    public static class PollViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup container;
        public ImageView avatar;
        public TextView title;
        public TextView metadata;
        public TextView votesCount;
        public TextView timeRemaining;
        public ProgressBar pollProgressBar;
        public ViewGroup pollOptionsContainer;
        public TextView comments;
        public TextView blockedCommentsIndicator;
        public TextView actionVotesCount;
        public ImageView upVote;
        public ImageView downVote;
        public ImageView expand;

        public PollViewHolder(View v) {
            super(v);

            container = (ViewGroup) v.findViewById(R.id.container);
            avatar = (ImageView) v.findViewById(R.id.image_avatar);
            title = (TextView) v.findViewById(R.id.text_title);
            metadata = (TextView) v.findViewById(R.id.text_metadata);
            votesCount = (TextView) v.findViewById(R.id.text_votes_count);
            timeRemaining = (TextView) v.findViewById(R.id.text_time_remaining);
            pollProgressBar = (ProgressBar) v.findViewById(R.id.progress_poll);
            pollOptionsContainer = (ViewGroup) v.findViewById(R.id.container_poll_options);
            comments = (TextView) v.findViewById(R.id.action_comments);
            blockedCommentsIndicator = (TextView) v.findViewById(R.id.text_blocked_comments);
            actionVotesCount = (TextView) v.findViewById(R.id.action_vote_count);
            upVote = (ImageView) v.findViewById(R.id.action_up_vote);
            downVote = (ImageView) v.findViewById(R.id.action_down_vote);
            expand = (ImageView) v.findViewById(R.id.action_expand);
        }
    }
}
