/*
 * Shows one soapbox entry, a poll or a post, with its comments and native ads in a single
 * RecyclerView, and lets the user vote, comment, reply, edit, block, report and delete. onCreate
 * takes the entry from DataManager's cache, or builds a stub from the intent's id and type, and
 * puts it in the main row; comments cached in CommentsManager are shown only when the activity is
 * recreated. onResume starts background tasks that refetch the entry and its comments, and onPause
 * cancels them. Actions go to SoapboxManager and CommentsManager. Their outcomes come back through
 * two listeners, registered only between onStart and onStop, which insert or remove comment rows,
 * refresh row 0 and send error codes to handleError.
 */
package com.elnovik;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovik.extras.DataManager;
import com.elnovik.fragments.ChooseIdentityDialog;
import com.elnovik.fragments.CommentLoginDialog;
import com.elnovik.fragments.CommentReplyDialog;
import com.elnovik.fragments.CommentTOSDialog;
import com.elnovik.fragments.SoapboxBottomSheetFragment;
import com.elnovik.model.Comment;
import com.elnovik.model.LoginIdentity;
import com.elnovik.model.SoapboxComments;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.nfa.CommentsAdConsumer;
import com.elnovik.nfa.DetailedAdConsumer;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.SoapboxManager;
import com.elnovik.tasks.GetPollResultsTask;
import com.elnovik.tasks.GetSoapboxCommentsTask;
import com.elnovik.tasks.GetSoapboxPostTask;
import com.elnovik.tasks.TaskListener;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.DateTimeUtil;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.Predicate;
import com.elnovik.viewadapters.v2.CommentActionListener;
import com.elnovik.viewadapters.v2.DetailedSoapboxAdapter;
import com.elnovik.viewadapters.v2.SoapboxActionListener;
import com.elnovik.viewadapters.v2.VerticalSpaceItemDecoration;
import com.elnovik.viewadapters.v2.ads.NativeAdItem;
import com.elnovik.viewadapters.v2.ads.NativeAdsManager;
import com.elnovik.viewadapters.v2.recyclermodels.CommentModel;
import com.elnovik.viewadapters.v2.recyclermodels.NativeAdModel;
import com.elnovik.viewadapters.v2.recyclermodels.RecyclerViewModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPollModel;
import com.elnovik.viewadapters.v2.recyclermodels.SoapboxPostModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailedSoapboxActivity extends ActionBarFragmentActivity
        implements NativeAdsManager.INativeAdActivity, SoapboxActionListener, CommentActionListener {

    RecyclerView recyclerView;
    TextView emptyView;
    DetailedSoapboxAdapter adapter;

    ProgressBar progressBar;
    /**
     * The entry shown as the main row; it stays null only when the intent has no id and nothing is
     * cached, so every use outside onCreate checks it or runs only after a non-null check.
     */
    SoapboxEntry entry;
    SoapboxManager soapboxManager;
    /**
     * One-shot flag: it is cleared after the first comment load that finds a comment row, so later
     * reloads keep the user's scroll position.
     */
    boolean scrollToComments;

    CommentsManager commentsManager;
    /**
     * Holds -1 when the intent carries no "itemID" extra; a stub entry is built only for other
     * values.
     */
    private long itemId;

    NativeAdsManager itemViewAdsManager;
    NativeAdsManager commentsAdsManager;

    ContentLoadingProgressBar commentsProgressBar;
    EditText editComment;
    ImageView sendComment;
    ImageView commentAvatar;
    ImageLoader imageLoader;

    private boolean activityResultRefresh;
    private boolean fromNotification;

    /**
     * At most one task of each kind is kept here; starting a new fetch cancels a running one, and
     * onPause cancels all three.
     */
    GetSoapboxCommentsTask commentsTask;
    GetPollResultsTask pollResultsTask;
    GetSoapboxPostTask getSoapboxPostTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detailed_soapbox);

        // Two separate managers feed ads to the entry view and to the comment list, each through
        // its own consumer, which is made the manager's active consumer and shown before any ad
        // arrives.
        commentsAdsManager = new NativeAdsManager(this, 2);
        itemViewAdsManager = new NativeAdsManager(this, 3);

        DetailedAdConsumer detailedAdConsumer = new DetailedAdConsumer(itemViewAdsManager);
        CommentsAdConsumer commentsAdConsumer = new CommentsAdConsumer(commentsAdsManager);

        detailedAdConsumer.setVisible(true);
        commentsAdConsumer.setVisible(true);

        itemViewAdsManager.setActiveConsumer(detailedAdConsumer);
        commentsAdsManager.setActiveConsumer(commentsAdConsumer);

        imageLoader = new ImageLoader(this);
        commentsManager = CommentsManager.getInstance(this);
        soapboxManager = SoapboxManager.getInstance(this);

        // The flag is removed after reading so that a recreated activity, which reads the same
        // intent again, does not force another refetch in onResume.
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        getIntent().removeExtra("from_notification");

        itemId = getIntent().getLongExtra("itemID", -1);
        int entryType = getIntent().getIntExtra("bundle_sp_entry_type", SoapboxEntry.TYPE_POLL);
        // A cache hit gives the full entry; a miss falls through to the stub below, which carries
        // only the id.
        entry = DataManager.getInstance().getSoapboxEntry(itemId, entryType);

        //entry not cached: build a stub from the id and type in the intent (type 0 is a poll)
        if (entry == null && itemId != -1) {
            entry = new SoapboxEntry();
            if (entryType == SoapboxEntry.TYPE_POLL) {
                entry.pollID = itemId;
            } else {
                entry.postID = itemId;
            }
        }

        //clear flags for engagement
        markEngagementsAsSeen(getIntent());

        // Reaches the adapter's constructor and the first comment load in fetchComments, which
        // scrolls to the first comment once.
        scrollToComments = getIntent().getBooleanExtra("bundle_scroll_comments", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The same value is used for every gap the decoration below allows.
        int space = CommonUtilities.getSizeInDp(this, 16); //16dp

        // Decides per row whether the decoration adds the gap: ad rows get it only when their ad
        // is loaded and its type is not 2, comment rows never do, and every other row does.
        // Position -1, RecyclerView's NO_POSITION, gets no gap.
        VerticalSpaceItemDecoration spaceDecoration = new VerticalSpaceItemDecoration(space, new VerticalSpaceItemDecoration.SpaceItemDecorationSupervisor() {
            @Override
            public boolean isSpaceAllowed(int adapterPosition) {
                boolean isSpaceAllowed = false;

                if (adapterPosition != -1) {
                    RecyclerViewModel model = adapter.getModelAt(adapterPosition);
                    if (model instanceof NativeAdModel) {
                        NativeAdItem adItem = (NativeAdItem) model.getModel();
                        isSpaceAllowed = adItem.getAdType() != 2 && adItem.isLoaded();
                    } else if (!(model instanceof CommentModel)) {
                        isSpaceAllowed = true;
                    }
                }

                return isSpaceAllowed;
            }
        });

        recyclerView.addItemDecoration(spaceDecoration);

        // Only positive deltas (scrolling down or right) mark the adapter as scrolled; a scroll
        // back with negative dx and dy leaves the flag as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx > 0 || dy > 0) {
                    adapter.setHasScrolled(true);
                }
            }
        });
        // With no item animator, the frequent notifyItemChanged calls redraw rows in place without
        // change animations.
        recyclerView.setItemAnimator(null);

        // The adapter and the two ad consumers refer to each other: the consumers must exist to
        // build the adapter, then each gets the adapter so it can place ads in the list.
        adapter = new DetailedSoapboxAdapter(this, recyclerView, scrollToComments, detailedAdConsumer, commentsAdConsumer);
        detailedAdConsumer.setAdapter(adapter);
        commentsAdConsumer.setAdapter(adapter);

        // With a null entry the list starts with no main row and only ads or nothing at all.
        if (entry != null) {
			RecyclerViewModel model = createModel();
			adapter.setMainEntry(model);

			//add cached comments immediately only if activity is recreated
			if (savedInstanceState != null) {
				SoapboxComments soapboxComments = commentsManager.getSoapboxComments(entry.getId());

				if (soapboxComments != null) {
					List<Comment> comments = soapboxComments.getAllCommentsFiltered();
					if (comments != null) {
						adapter.addComments(getCommentModels(comments));
					}
				}
			}
        }

        // Set after the main row and any cached comments are in, so the first layout already shows
        // them.
        recyclerView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Besides the layout's empty state, this view is the anchor for every Snackbar the
        // activity shows.
        emptyView = (TextView) findViewById(R.id.empty);

        initCommentView();
    }

	/**
	 * Picks the poll or post model by the entry's type; both are built in detailed mode (the
	 * trailing true) with this activity as the action listener.
	 */
	private RecyclerViewModel createModel() {
		return entry.isPoll() ?
			SoapboxPollModel.create(this, imageLoader, entry, this, true) :
			SoapboxPostModel.create(this, imageLoader, entry, this, true);
	}

    /**
     * Loads the entry's comments on the thread pool and appends them as CommentModel rows when
     * they arrive.
     */
    private void fetchComments() {
        if (commentsTask != null && commentsTask.getStatus() == AsyncTask.Status.RUNNING) {
            commentsTask.cancel(true);
        }

        commentsTask = new GetSoapboxCommentsTask(this, new TaskListener<SoapboxComments>() {
            @Override
            public void onSuccess(SoapboxComments result) {
                List<Comment> comments = result.getAllCommentsFiltered();
                List<RecyclerViewModel<Comment, RecyclerView.ViewHolder>> commentModels = getCommentModels(comments);
                adapter.addComments(commentModels);

                // The scroll happens only once a comment row exists: if getFirstCommentPosition
                // returns -1, the flag and the intent extra stay set and the next load tries
                // again.
                if (scrollToComments) {
                    scrollToComments = false;

                    int commentPosition = adapter.getFirstCommentPosition();
                    if (commentPosition != -1) {
                        // Removing the extra stops a recreated activity, which reads the intent
                        // again in onCreate, from jumping to the comments a second time.
                        getIntent().removeExtra("bundle_scroll_comments");

                        recyclerView.scrollToPosition(commentPosition);
                    }
                }
            }

            // Errors leave the rows already in the list as they are.
            @Override
            public void onError() {

            }
        });
        commentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);

    }

    /**
     * Wraps each comment, in list order, in a CommentModel tagged with the entry's comment type;
     * an empty list gives an empty result. Both the list and entry must be non-null.
     */
    @NonNull
    public List<RecyclerViewModel<Comment, RecyclerView.ViewHolder>> getCommentModels(List<Comment> comments) {
        List<RecyclerViewModel<Comment, RecyclerView.ViewHolder>> commentModels = new ArrayList<>();
        for (Comment comment : comments) {
            RecyclerViewModel model = new CommentModel(this, comment, this, imageLoader, entry.getCommentType());
            commentModels.add(model);
        }

        return commentModels;
    }

    /**
     * Anything that is not a post goes to fetchPollResults, which checks isPoll again, so an entry
     * that is neither starts no task.
     */
    private void fetchAsync() {
        if (entry.isPost()) {
            fetchPost();
        } else {
            fetchPollResults();
        }
    }

    private void fetchPollResults() {
        if (entry.isPoll()) {
            if (pollResultsTask != null && pollResultsTask.getStatus() == AsyncTask.Status.RUNNING) {
                pollResultsTask.cancel(true);
            }

            // The full-screen spinner hides the list only when no results are cached yet; cached
            // results stay visible while the refetch runs.
            if (entry.pollResult == null) {
                showProgressBar();
            }
            pollResultsTask = new GetPollResultsTask(new TaskListener<SoapboxEntry>() {
                @Override
                public void onSuccess(SoapboxEntry result) {
                    hideProgressBar();

                    // Storing the result lets the next onCreate for this id find the full entry in
                    // DataManager instead of building a stub.
                    DataManager.getInstance().storeSoapboxEntry(result);

                    // The new main row is built from the fetched result; the entry field itself is
                    // not reassigned.
                    RecyclerViewModel model = new SoapboxPollModel(DetailedSoapboxActivity.this, result,
                            imageLoader, DetailedSoapboxActivity.this, true);
                    adapter.setMainEntry(model);
                }

                @Override
                public void onError() {
                    hideProgressBar();
                }
            }, this);

            pollResultsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
        }
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its layout while the spinner covers
     * it.
     */
    private void showProgressBar() {
        recyclerView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void fetchPost() {
        if (entry.isPost()) {

            if (getSoapboxPostTask != null && getSoapboxPostTask.getStatus() == AsyncTask.Status.RUNNING) {
                getSoapboxPostTask.cancel(true);
            }

            // An empty body marks an entry that has only its id, such as the stub from onCreate;
            // only then is the list hidden behind the spinner.
            if (TextUtils.isEmpty(entry.body)) {
                showProgressBar();
            }
            getSoapboxPostTask = new GetSoapboxPostTask(new TaskListener<SoapboxEntry>() {
                @Override
                public void onSuccess(SoapboxEntry result) {
                    DataManager.getInstance().storeSoapboxEntry(result);

                    hideProgressBar();
                    RecyclerViewModel model = new SoapboxPostModel(DetailedSoapboxActivity.this, result, imageLoader, DetailedSoapboxActivity.this, true);
                    adapter.setMainEntry(model);
                }

                @Override
                public void onError() {
                    hideProgressBar();
                }
            }, this);

            getSoapboxPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each task is cancelled with interruption allowed; onResume starts fresh ones.
        if (getSoapboxPostTask != null) {
            getSoapboxPostTask.cancel(true);
        }

        if (commentsTask != null) {
            commentsTask.cancel(true);
        }

        if (pollResultsTask != null) {
            pollResultsTask.cancel(true);
        }

        if (itemViewAdsManager != null) {
            itemViewAdsManager.onPause();
        }

        if (commentsAdsManager != null) {
            commentsAdsManager.onPause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polls that already have results are not refetched, but posts always are. A notification
        // launch forces a refetch either way. Without an entry (no id and nothing cached) there is
        // nothing to fetch.
        if (entry != null && (shouldFetchData() || fromNotification)) {
            fetchAsync();
        }

        if (entry != null && (shouldFetchComments() || fromNotification)) {
            fetchComments();
        }

        if (itemViewAdsManager != null) {
            itemViewAdsManager.onResume();
        }

        if (commentsAdsManager != null) {
            commentsAdsManager.onResume();
        }

        // Row 0 is the one the activity refreshes after each change to the entry's votes or
        // comment count; here it redraws with whatever changed while the activity was paused.
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }

    }

    /**
     * Always true, so comments are refetched on every resume whenever an entry exists.
     */
    private boolean shouldFetchComments() {
        return true;
    }

    /**
     * A null entry returns true here, but fetchAsync then reads entry, so onResume calls this only
     * when there is an entry.
     */
    private boolean shouldFetchData() {
        return entry == null
                || (entry.isPoll() && !entry.hasPollResults())
                || entry.isPost();
    }

    /**
     * Returns a fixed-size list with the item-view manager first and the comments manager second.
     */
    @Override
    public List<NativeAdsManager> getManagers() {
        return Arrays.asList(itemViewAdsManager, commentsAdsManager);
    }

    /**
     * The null check lets error paths call this when comments are disabled and the comment views
     * were never looked up.
     */
    private void hideCommentProgress() {
        if (commentsProgressBar == null) {
            return;
        }
        commentsProgressBar.hide();
        sendComment.setVisibility(View.VISIBLE);
    }

    /**
     * No null check: this is reached only from the send button's click handler, which exists only
     * when comments are enabled.
     */
    private void showCommentProgress() {
        commentsProgressBar.show();
        sendComment.setVisibility(View.GONE);
    }

    @Override
    public void onSoapboxEntryPressed(SoapboxEntry entry) {

    }

    /**
     * No row is refreshed here; soapboxListener.onPollVoted refreshes row 0 once the vote is
     * reported.
     */
    @Override
    public void onPollOptionPressed(SoapboxEntry model, String option) {
        SoapboxManager.getInstance(this).castPollVote(model, option);
    }

    /**
     * Row 0 is refreshed at once, so the vote shows before any listener callback arrives.
     */
    @Override
    public void onSoapboxEntryVotePressed(SoapboxEntry model, boolean isUpVote) {
        SoapboxManager.getInstance(this).vote(model, isUpVote);
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onSoapboxEntryActionExpand(SoapboxEntry entry) {
        BottomSheetDialogFragment bottomSheetDialogFragment = SoapboxBottomSheetFragment.newInstance(entry);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), SoapboxBottomSheetFragment.TAG);
    }

    /**
     * The screen closes only when the manager returns true; on false the user stays on the entry.
     */
    @Override
    public void onEntryBlockPressed(SoapboxEntry entry) {
        if (soapboxManager.block(entry))
            finish();
    }

    @Override
    public void onEntryDeletePressed(SoapboxEntry entry) {
        if (soapboxManager.delete(entry))
            finish();
    }

    @Override
    public void onEntryReportPressed(SoapboxEntry entry) {
        if (soapboxManager.report(entry))
            finish();
    }

    @Override
    public void onCommentsPressed(SoapboxEntry entry) {

    }

    /**
     * Passes the same extras keys that onCreate reads, so the compose screen gets the id and type
     * in the same form; 6 is the request code for the result.
     */
    @Override
    public void onEntryEditPressed(final SoapboxEntry entry) {
        Intent i = new Intent(this, ComposeSoapboxEntryActivity.class);
        i.putExtra("itemID", entry.getId());
        i.putExtra("bundle_sp_entry_type", entry.getType());
        startActivityForResult(i, 6);
    }

    @Override
    public void onCommentReportPressed(Comment comment) {

        // The snackbar only shows that the request went out; the comment rows are removed later,
        // in commentsListener.onReported.
        if (commentsManager.report(comment, entry.getCommentType(), CommentPostData.createForSoapbox(entry))) {
            showSnackbar(R.string.please_wait);
        }
    }

    @Override
    public void onCommentBlockPressed(Comment comment) {
        if (commentsManager.blockUser(comment.getAuthorNetworkID(), entry.getId(), entry.getCommentType(), comment.getDisplayName())) {
            // After the adapter has handled the blocked author's comments, row 0 is redrawn as
            // well.
            adapter.onUserBlocked(comment.getAuthorNetworkID());
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCommentReplyPressed(Comment comment) {
        CommentReplyDialog.newInstance(comment.getId(), CommentPostData.createWithSoapboxIds(entry))
                .show(getSupportFragmentManager(), "CommentReply");
    }

    @Override
    public void onCommentDeletePressed(final Comment comment) {
        // The list is taken before delete is called. The filter below matches adapter rows by id
        // against every comment in it.
        final List<Comment> flatten = comment.flatten();

        if (commentsManager.delete(comment, CommentPostData.createWithSoapboxIds(entry))) {
            Predicate<Comment> filter = new Predicate<Comment>() {
                @Override
                public boolean apply(Comment entry) {
                    for (Comment cmt : flatten) {
                        if (cmt.getId() == entry.getId()) {
                            return true;
                        }
                    }

                    return false;
                }
            };

            int removedCount = adapter.removeEntries(filter);
            // The count drops by the rows actually removed. For example, if flatten yields three
            // comments and all three are in the list, removeEntries returns 3 and commentsCount
            // falls by 3.
            entry.commentsCount -= removedCount;

            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void onCommentVotePressed(Comment comment, int authorType, boolean vote) {
        // The row is refreshed at once here and again in commentsListener.onVoted.
        commentsManager.vote(comment, authorType, vote, entry.getId());

        int index = adapter.getCommentIndex(comment);
        if (index != -1)
            adapter.notifyItemChanged(index);
    }

    /**
     * Reached from onPosted and onReplied. It clears and hides the input, stops the send spinner,
     * inserts the comment at the given position, scrolls to where the adapter placed it, and adds
     * one to the count shown in row 0.
     */
    public void addComment(Comment comment, int position) {
        hideKeyboard();
        hideCommentProgress();

        RecyclerViewModel<Comment, CommentModel.CommentViewHolder> model = new CommentModel(this,
                comment, this, imageLoader, entry.getCommentType());

        // If the adapter returns -1, the list is not scrolled, but the count still goes up by one.
        int index = adapter.addModel(model, position);
        if (index != -1) {
            recyclerView.scrollToPosition(index);
        }

        entry.commentsCount += 1;
        adapter.notifyItemChanged(0);
    }

    /**
     * Besides hiding the soft keyboard, this empties the input, so any draft is lost; it does
     * nothing when comments are disabled.
     */
    private void hideKeyboard() {
        if (editComment == null) {
            return;
        }
        editComment.clearFocus();
        editComment.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so manager callbacks reach this activity only
        // while it is started.
        commentsManager.addListener(commentsListener);
        soapboxManager.addListener(soapboxListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        commentsManager.removeListener(commentsListener);
        soapboxManager.removeListener(soapboxListener);
    }

    CommentsManager.BaseCommentListener commentsListener = new CommentsManager.BaseCommentListener() {
        @Override
        public void onError(int errorCode, Object... details) {
            // handleError already stops the send spinner for any error code.
            DetailedSoapboxActivity.this.handleError(errorCode, details);
            hideCommentProgress();
        }

        @Override
        public void onReplied(Comment comment, int position, long postId) {
            addComment(comment, position);
        }

        @Override
        public void onPosted(Comment comment, int position, long postId) {
            addComment(comment, position);
        }

        @Override
        public void onLogin(boolean allIdentities, ArrayList<LoginIdentity> loginIdentities) {
            showSnackbar(R.string.logged_in);

            // "CommentLogin" is the tag that handleError uses when it shows the login dialog for
            // error 0.
            Fragment loginDialog = getSupportFragmentManager().findFragmentByTag("CommentLogin");
            if (loginDialog != null) {
                ((DialogFragment) loginDialog).dismiss();
            }

            // The identity chooser opens only when the login returned at least one identity.
            if (loginIdentities != null && !loginIdentities.isEmpty()) {
                ChooseIdentityDialog.newInstance(loginIdentities).show(getSupportFragmentManager(), "choose_identity");
            }
        }

        @Override
        public void onVoted(final Comment comment, boolean vote, long postId) {
            int index = adapter.getCommentIndex(comment);
            if (index != -1)
                adapter.notifyItemChanged(index);
        }

        @Override
        public void onReported(final Comment comment, long postId) {
            // Removes the reported comment's rows by id, using the same matching as
            // onCommentDeletePressed.
            final List<Comment> flatten = comment.flatten();

            Predicate<Comment> filter = new Predicate<Comment>() {
                @Override
                public boolean apply(Comment entry) {
                    for (Comment cmt : flatten) {
                        if (cmt.getId() == entry.getId()) {
                            return true;
                        }
                    }

                    return false;
                }
            };

            adapter.removeEntries(filter);
            adapter.notifyItemChanged(0);
        }
    };
    SoapboxManager.SoapboxListener soapboxListener = new SoapboxManager.SoapboxListener() {
        @Override
        public void onError(int error, Object... details) {
            DetailedSoapboxActivity.this.handleError(error, details);
        }

        // Both poll events only redraw row 0 from the data the managers keep; no rows are added or
        // removed.
        @Override
        public void onPollResultReceived(SoapboxEntry entry) {
            adapter.notifyItemChanged(0);
        }

        @Override
        public void onPollVoted(SoapboxEntry entry, boolean vote) {
            adapter.notifyItemChanged(0);
        }
    };

    /**
     * Builds the list once, comments manager first, then returns the same list. The first call
     * must come after onCreate has created both managers, or the cached list keeps nulls.
     */
    public List<NativeAdsManager> getNativeAdsManagers() {
        if (nativeAdsManagers == null) {
            nativeAdsManagers = new ArrayList<>();
            nativeAdsManagers.add(commentsAdsManager);
            nativeAdsManagers.add(itemViewAdsManager);
        }
        return nativeAdsManagers;
    }

    List<NativeAdsManager> nativeAdsManagers;

    /**
     * Turns ads on or off for both managers from the superclass's removal helper; a manager that
     * does not exist yet is skipped.
     */
    @Override
    protected void initAdManagers() {
        boolean showAds = adsRemovalHelper.showAds();

        if (commentsAdsManager != null) commentsAdsManager.setCanShowAds(showAds);
        if (itemViewAdsManager != null) itemViewAdsManager.setCanShowAds(showAds);
    }

    /**
     * Ad managers are destroyed and scroll listeners cleared before the adapter's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (itemViewAdsManager != null) itemViewAdsManager.onDestroy();
        if (commentsAdsManager != null) commentsAdsManager.onDestroy();

        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }

        adapter.onDestroy();
    }

    private void initCommentView() {
        // Comment views are only looked up when comments are enabled. If not, editComment,
        // sendComment and commentsProgressBar stay null, and hideKeyboard and hideCommentProgress,
        // reached from onOptionsItemSelected and handleError, then do nothing.
        if (CommentsManager.isEnabled()) {

            editComment = (EditText) findViewById(R.id.enter_comment);
            sendComment = (ImageView) findViewById(R.id.send_comment);
            commentsProgressBar = (ContentLoadingProgressBar) findViewById(R.id.comment_progress);
            commentAvatar = (ImageView) findViewById(R.id.enter_comment_avatar);

            ImageLoader imgLoader = new ImageLoader(this);
            imgLoader.loadUserAvatar(commentAvatar);


            // A click posts only when an entry exists and CommentsManager accepts the text. The
            // spinner then replaces the send button until addComment or handleError hides it.
            sendComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = editComment.getText().toString();
                    if (entry != null && commentsManager.isValidComment(comment, entry.getId())) {
                        showCommentProgress();
                        commentsManager.post(comment, entry);
                    }
                }
            });

            // Starts disabled because the input starts empty; the watcher below enables it as soon
            // as the text has at least one character.
            sendComment.setEnabled(false);

            editComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    sendComment.setEnabled(s.length() > 0);
                }
            });
        } else {
            findViewById(R.id.enter_comment_container).setVisibility(View.GONE);
        }
    }

    /**
     * Any error first stops the send spinner and brings back the send button, then the code picks
     * a dialog, screen or message; an unlisted code shows the generic error.
     */
    private void handleError(int errorCode, final Object[] details) {
        hideCommentProgress();

        switch (errorCode) {
            // not logged in
            case 0:
                DialogFragment loginDialog = new CommentLoginDialog();
                loginDialog.show(getSupportFragmentManager(), "CommentLogin");
                break;

            // terms of service not accepted
            case 1:
                DialogFragment tosDialog = new CommentTOSDialog();
                tosDialog.show(getSupportFragmentManager(), "tos");
                break;

            // banned, details[0] holds the ban time
            case 2:
                // The ban message appears only when details[0] is a Long. The array must hold at
                // least one element, or reading details[0] fails.
                if (details[0] != null && details[0] instanceof Long) {
                    String time = DateTimeUtil.getBanTime((Long) details[0]);
                    showSnackbar(getString(R.string.banned, time));
                }
                break;

            case 3:
                showSnackbar(R.string.error_bad_words);
                break;

            case SoapboxManager.ERROR_CANNOT_VOTE_SELF_POST:
                showSnackbar(R.string.error_cannot_vote_self_post);
                break;

            case SoapboxManager.ERROR_CANNOT_VOTE_TWICE:
                // Row 0 is redrawn before the message, so it shows the entry's current vote state.
                adapter.notifyItemChanged(0);
                showSnackbar(R.string.error_cannot_vote_twice);
                break;

            // bad authentication, ask the user to log in again
            case 106:
                Intent i = new Intent(this, LoginActivity.class);
                // This action type is passed on to LoginActivity unchanged.
                i.putExtra("login_activity_action_type", 2);
                startActivity(i);
                break;
            default:
                showSnackbar(R.string.unknown_error);

        }
    }

    /**
     * Snackbar.make finds a suitable parent starting from emptyView, so the message shows even
     * when that view is hidden.
     */
    private void showSnackbar(String str) {
        Snackbar.make(emptyView, str, Snackbar.LENGTH_LONG).show();
    }

    private void showSnackbar(@StringRes int strId) {
        Snackbar.make(emptyView, strId, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Runs for every menu item, so any toolbar action also clears the comment draft.
        hideKeyboard();

        boolean handled;
        // The toolbar's up arrow acts like the back button instead of going to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
