/*
 * Keeps the main entry and the loaded comments in their own fields, derives the displayed rows
 * from them on every change, then redraws the whole list. Rows mix the entry, its ad model,
 * comment ad models and comments. View holders are chosen by view type, and any type not listed
 * here goes to the native ad delegate. The comments ad consumer places the comment ads and is told
 * of each comment bind.
 */
package com.elnovik.viewadapters.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovik.R;
import com.elnovik.model.Comment;
import com.elnovik.nfa.CommentsAdConsumer;
import com.elnovik.nfa.DetailedAdConsumer;
import com.elnovik.utilities.Predicate;
import com.elnovik.viewadapters.v2.ads.AdAdapter;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.delegators.NativeAdDelegate;
import com.elnovik.viewadapters.v2.recyclermodels.CommentModel;
import com.elnovik.viewadapters.v2.recyclermodels.NativeAdModel;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPollModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPostModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Soapbox detail screen: the entry at position 0, the entry's ad slot at 1, then
 * the comments, each reply right after the comment it answers, with the comment ad slots placed
 * where the comments consumer puts them. Loaded ads are created and bound by the native ad delegate.
 */
public class DetailedSoapboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * Whether the screen was opened to read the comments; together with hasScrolled it decides the
     * scroll in onAdConsumed.
     */
    private final boolean scrollToComments;
    private final CommentsAdConsumer commentsAdConsumer;
    /**
     * Created once and reused by every rebuild, so indexOf can find its row later.
     */
    private final NativeAdModel detailedAd;
    private final NativeAdDelegate adDelegate;
    /**
     * Comment models in display order, the source for every rebuild and for removals and inserts.
     */
    private final List<RecyclerViewModel> comments = new ArrayList<>();
    /**
     * Rebuilt from mainEntry, detailedAd and comments on each refresh.
     */
    private final List<RecyclerViewModel> rows = new ArrayList<>();
    private RecyclerViewModel mainEntry;
    private boolean hasScrolled;

    public DetailedSoapboxAdapter(Context context, RecyclerView recyclerView, boolean scrollToComments,
                                  DetailedAdConsumer detailedAdConsumer, CommentsAdConsumer commentsAdConsumer) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.scrollToComments = scrollToComments;
        this.commentsAdConsumer = commentsAdConsumer;
        this.detailedAd = new NativeAdModel(context, detailedAdConsumer.getAd());
        this.adDelegate = new NativeAdDelegate(context);
    }

    private void rebuild() {
        rows.clear();
        if (mainEntry == null) {
            // Comments given before the entry are kept and shown once setMainEntry is called.
            return;
        }
        rows.add(mainEntry);
        rows.add(detailedAd);

        List<Comment> shown = new ArrayList<>();
        for (RecyclerViewModel model : comments) {
            shown.add((Comment) model.getModel());
        }
        // The consumer gets the current comments before it is asked for ad positions.
        commentsAdConsumer.onDataCountChanged(shown);
        List<NativeAdItem> ads = commentsAdConsumer.getAds();
        int next = 0;
        // position counts slots after the entry's ad row, not adapter rows. A slot gets an ad when
        // the consumer names the index of a loaded ad, and otherwise the next comment; the loop
        // ends at the first slot with neither. For example, five comments with slot 3 mapped to ad
        // 0 give: entry, entry ad, c0, c1, c2, ad, c3, c4.
        for (int position = 0; ; position++) {
            int adIndex = commentsAdConsumer.getAdPosition(position);
            if (adIndex >= 0 && adIndex < ads.size()) {
                // A new model is made on each rebuild, so comment ad rows cannot be found again by
                // identity.
                rows.add(new NativeAdModel(context, ads.get(adIndex)));
            } else if (next < comments.size()) {
                rows.add(comments.get(next++));
            } else {
                break;
            }
        }
    }

    private void refresh() {
        rebuild();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case SoapboxPostModel.TYPE_POST:
                return new SoapboxPostModel.PostViewHolder(inflater.inflate(R.layout.soapbox_post_row, parent, false));
            case SoapboxPollModel.TYPE_POLL:
                return new SoapboxPollModel.PollViewHolder(inflater.inflate(R.layout.soapbox_poll_row, parent, false));
            case CommentModel.TYPE_COMMENT:
                return new CommentModel.CommentViewHolder(inflater.inflate(R.layout.comment_row, parent, false));
            case NativeAdModel.TYPE_AD_PLACEHOLDER:
                // Ad rows whose model reports the placeholder type get an empty view.
                return new RecyclerView.ViewHolder(new View(context)) {
                };
            default:
                // Every other view type is taken to be an ad type that the delegate builds.
                return adDelegate.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerViewModel model = rows.get(position);
        // The delegate is asked first, with the holder's view type; models it does not claim bind
        // themselves.
        if (adDelegate.isForViewType(model.getModel(), holder.getItemViewType())) {
            adDelegate.onBindViewHolder(model.getModel(), position, holder);
        } else {
            model.onBindViewHolder(holder, position);
        }
        if (model instanceof CommentModel) {
            // Passes the adapter position, which counts the entry and ad rows, unlike the slot
            // numbers used in rebuild.
            commentsAdConsumer.onCommentBind(position);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public RecyclerViewModel getModelAt(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    public void setHasScrolled(boolean hasScrolled) {
        // Once this is true, onAdConsumed no longer jumps to the comments.
        this.hasScrolled = hasScrolled;
    }

    public void setMainEntry(RecyclerViewModel model) {
        mainEntry = model;
        refresh();
    }

    /** Shows the entry's comments as loaded; comments loaded again replace those shown. */
    public void addComments(List<? extends RecyclerViewModel> models) {
        comments.clear();
        comments.addAll(models);
        refresh();
    }

    public int getFirstCommentPosition() {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof CommentModel) {
                return i;
            }
        }
        // Returns -1 when there is no comment row, which includes the time before the entry is
        // set.
        return -1;
    }

    /** Removes the comments the filter matches; returns how many went. */
    public int removeEntries(Predicate<Comment> filter) {
        int removed = 0;
        // Walks backwards, so removing an item does not shift the ones still to be tested.
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (filter.apply((Comment) comments.get(i).getModel())) {
                comments.remove(i);
                removed++;
            }
        }
        if (removed > 0) {
            refresh();
        }
        return removed;
    }

    public int getCommentIndex(Comment comment) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof CommentModel && ((Comment) rows.get(i).getModel()).getId() == comment.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inserts a comment at its index among the comments (as the comments manager gives it) and
     * returns its row, or -1 when the index is outside the list or there is no entry.
     */
    public int addModel(RecyclerViewModel model, int position) {
        // position is an index into the comments, not an adapter row: with three comments, 3
        // appends and 4 is refused.
        if (mainEntry == null || position < 0 || position > comments.size()) {
            return -1;
        }
        comments.add(position, model);
        refresh();
        // The row differs from position because of the entry, ad and comment ad rows before it;
        // indexOf finds it by comparing with equals.
        return rows.indexOf(model);
    }

    /** Hides the comments of a blocked author, with the replies to them. */
    public void onUserBlocked(final String authorNetworkID) {
        removeEntries(new Predicate<Comment>() {
            @Override
            public boolean apply(Comment comment) {
                // Walks up the parent chain, so a reply anywhere beneath a blocked author's
                // comment is removed too; a null id matches nothing.
                for (Comment c = comment; c != null; c = c.getParent()) {
                    if (authorNetworkID != null && authorNetworkID.equals(c.getAuthorNetworkID())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shows the entry's ad once it loads. A user who came for the comments and has not scrolled
     * yet keeps them in view.
     */
    @Override
    public void onAdConsumed(NativeAdItem item) {
        // -1 while there is no entry, since the rows are then empty.
        int position = rows.indexOf(detailedAd);
        if (position != -1) {
            notifyItemChanged(position);
        }
        int firstComment = getFirstCommentPosition();
        // Also needs a non-null RecyclerView, which onDestroy clears, and at least one comment
        // row.
        if (scrollToComments && !hasScrolled && recyclerView != null && firstComment != -1) {
            recyclerView.scrollToPosition(firstComment);
        }
    }

    public void onDestroy() {
        // Clears the data without notifying, and drops the RecyclerView so later ad callbacks do
        // not scroll it.
        rows.clear();
        comments.clear();
        recyclerView = null;
    }
}
