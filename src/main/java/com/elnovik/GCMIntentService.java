/*
 * Turns incoming push messages into status-bar notifications, or into an in-app broadcast for
 * badge events while the app is in the foreground. onHandleIntent stores the message extras in a
 * field, classifies the message with getNotificationType, and passes it to the generate method for
 * that type. Each generate method reads string-encoded fields, builds the Intent to open on tap,
 * and passes it through the getNotification overloads, which all end in getBuilder. getBuilder
 * reads the stored extras again for the collapse key, item id, share link and image, so it relies
 * on onHandleIntent having set that field for the current message. The wake lock held by the
 * broadcast receiver is released once handling finishes.
 */
package com.elnovik;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.text.BidiFormatter;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elnovik.grow.AnalyticsManager;
import com.elnovik.grow.EventParameter;
import com.elnovik.grow.SessionManager;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.share.ShareLogic;
import com.elnovik.social.CommentsManager;
import com.elnovik.social.UserProfileManager;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.TopCrop;

import java.util.concurrent.ExecutionException;

/**
 * Generates a notification based on the GCM push. It displays a notification in the Device's
 * status bar as notification. Uses the data provided by the push notification.
 */
public class GCMIntentService extends IntentService {

    /**
     * Also passed to the IntentService constructor, which uses it to name the worker thread.
     */
    public static final String TAG = "GcmIntentService";
    /**
     * Extras of the message being handled, set at the start of onHandleIntent and read later by
     * getBuilder. IntentService handles one intent at a time on its worker thread, so while a
     * builder runs this field holds the current message.
     */
    private Bundle extras;
    /**
     * Type codes returned by getNotificationType. Articles use their item id as the notification
     * id; every other type passes its own code to notify. A newer push of the same type therefore
     * replaces the one already shown, and getBuilder reuses the code as the PendingIntent request
     * code.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_COMMENT_REPLY = 1;
    public static final int TYPE_COMMENT_VOTES = 2;
    public static final int TYPE_POPULAR_TAG = 3;
    public static final int TYPE_BADGE = 4;
    public static final int TYPE_MASSIVEINVITE_FRIEND_INSTALLED = 5;
    public static final int TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED = 6;
    public static final int TYPE_POST_UPVOTED = 7;
    public static final int TYPE_POLL_OPTION_VOTED = 8;
    public static final int TYPE_POLL_CLOSED = 9;
    public static final int TYPE_POST_COMMENTED = 10;
    /**
     * Channel that every notification here is posted on; getBuilder registers it before each
     * build.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "notifications";


    //The default type when the push notification does not specify the type of notification.
    private static int TYPE_UNKNOWN = -1;

    public GCMIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in the field so that getBuilder can read the collapse key, item id, uri and image
        // URL without having them passed through every generate method.
        extras = intent.getExtras();
        GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = googleCloudMessaging.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            LogUtils.LOGI(TAG, "Bundle extras - " + extras.toString());
            /**
             * Filter messages based on message type. Since it is likely that GCM will be
             * extended in the future with new message types, just ignore any message types you're
             * not interested in, or that you don't recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Any exception from classifying or building is caught here, so control still
                // reaches the wake-lock release below; the message is then dropped with only a log
                // line.
                try {
                    String collapseKey = extras.getString("collapse_key");
                    AnalyticsManager.logOutOfSession("Push notification received", EventParameter.from("collapse_key",
                            collapseKey));
                    Bundle bundle = intent.getExtras();
                    // bundle holds the same extras as the field. The order of checks inside
                    // getNotificationType decides which branch runs when several keys are present.
                    int type = getNotificationType(bundle);

                    if (type == TYPE_ARTICLE) {
                        generateArticleNotification(intent);
                    } else if (type == TYPE_COMMENT_REPLY) {
                        generateCommentReplyNotification(intent);
                    } else if (type == TYPE_COMMENT_VOTES) {
                        generateCommentVotedNotification(intent);
                    } else if (type == TYPE_POPULAR_TAG) {
                        generateItemTaggedNotification(intent);
                    } else if (type == TYPE_BADGE) {
                        generateBadgeNotification(intent, bundle);
                    } else if (type == TYPE_MASSIVEINVITE_FRIEND_INSTALLED) {
                        // Both invite types share one method, which picks the text by type and
                        // uses the type as the notification id.
                        generateMassiveInviteNotification(intent, bundle, type);
                    } else if (type == TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED) {
                        generateMassiveInviteNotification(intent, bundle, type);
                    } else if (type == TYPE_POST_UPVOTED) {
                        generatePostVotedNotification(intent);
                    } else if (type == TYPE_POLL_OPTION_VOTED) {
                        generatePollOptionVotedNotification(intent);
                    } else if (type == TYPE_POLL_CLOSED) {
                        generatePollClosedNotification(intent);
                    } else if (type == TYPE_POST_COMMENTED) {
                        generatePostCommentedNotification(intent);
                    } else {
                        // Nothing is posted for an unrecognised message, but the wake lock is
                        // still released after this branch.
                        LogUtils.LOGI(TAG, "Unknown notification type");
                    }
                } catch (Exception e) {
                    LogUtils.LOGI(TAG, "Error generating notification");
                    e.printStackTrace();
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Tests keys in a fixed priority: first the text fields alert or personal_alert, then
     * comments_alert, comment_voted_alert and item_tagged_alert, then the badge keys and the
     * remaining collapse_key values. A message with a non-empty alert and collapse_key post_vote
     * is therefore an article. getBuilder calls this again on the same extras to pick the request
     * code, so both calls give the same answer.
     */
    private int getNotificationType(Bundle bundle) {
        if (!TextUtils.isEmpty(bundle.getString("alert")) || !TextUtils.isEmpty(bundle.getString("personal_alert"))) {
            return TYPE_ARTICLE;
        } else if (!TextUtils.isEmpty(bundle.getString("comments_alert"))) {
            return TYPE_COMMENT_REPLY;
        } else if (!TextUtils.isEmpty(bundle.getString("comment_voted_alert"))) {
            return TYPE_COMMENT_VOTES;
        } else if (!TextUtils.isEmpty(bundle.getString("item_tagged_alert"))) {
            return TYPE_POPULAR_TAG;
        } else if (isBadgeNotification(bundle)) {
            return TYPE_BADGE;
        } else if (("invitee_has_installed").equals(bundle.getString("collapse_key"))) {
            return TYPE_MASSIVEINVITE_FRIEND_INSTALLED;
        } else if (("won_invite_challenge").equals(bundle.getString("collapse_key"))) {
            return TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED;
        } else if (("post_vote").equals(bundle.getString("collapse_key"))) {
            return TYPE_POST_UPVOTED;
        } else if (("poll_vote").equals(bundle.getString("collapse_key"))) {
            return TYPE_POLL_OPTION_VOTED;
        } else if (("poll_closed").equals(bundle.getString("collapse_key"))) {
            return TYPE_POLL_CLOSED;
        } else if (("post_commented").equals(bundle.getString("collapse_key"))) {
            return TYPE_POST_COMMENTED;
        } else {
            // -1 matches no branch in onHandleIntent, so it ends in the logging branch.
            return TYPE_UNKNOWN;
        }
    }

    /**
     * Posts the invite-program notification, which opens MainActivity. A missing or zero time
     * falls back to now. installs_obtained must parse to a positive int, otherwise nothing is
     * shown; for example "0", "abc" or an absent key all yield 0 and return early.
     */
    private void generateMassiveInviteNotification(Intent intent, Bundle bundle, int type) {
        long contentTimeStamp = getNotificationLong("time", intent, 0);
        if (contentTimeStamp == 0) {
            contentTimeStamp = System.currentTimeMillis();
        }
        int installsObtained = getNotificationInt("installs_obtained", intent, 0);
        if (installsObtained <= 0) {
            LogUtils.LOGI(TAG, "Number of installations has to be positive, skipping notification");
            return;
        }
        String notificationMessage;
        if (type == TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED) {
            notificationMessage = getString(R.string.notification_massive_invite_complete);
            // Only a completed challenge logs this analytics event; the friend-installed text
            // instead formats the install count and the app name into its string.
            AnalyticsManager.logOutOfSession("User Won Challenge", EventParameter.from("Installs obtained",
                    installsObtained));
        } else {
            notificationMessage = getString(R.string.notification_massive_invite_friend_installed, installsObtained,
                    getString(R.string.app_name));
        }

        // Because MainActivity is the target here, getNotification adds no extra back-stack entry
        // for this notification.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("from_notification", true);
        notificationIntent.putExtra("installs_obtained", installsObtained);
        notificationIntent.putExtra("type", type);

        Notification notification = getNotification(notificationIntent, notificationMessage, contentTimeStamp);
        getNotificationManager().notify(type, notification);
    }

    /**
     * Builds the article notification that opens ItemViewActivity. When the push has an imageURL
     * and the image downloads, it becomes a big-picture notification with share and read-later
     * actions.
     */
    private void generateArticleNotification(Intent intent) {
        // Gated by the user's notificationsEnabled preference, which counts as true when it has
        // never been set.
        if (SharedPreference.readBoolean("notificationsEnabled", true)) {
            // A broadcast alert takes precedence; personal_alert is used only when alert is empty
            // or absent.
            String message = intent.getExtras().getString("alert");
            if (TextUtils.isEmpty(message)) {
                message = intent.getExtras().getString("personal_alert");
            }
            LogUtils.LOGI(TAG, "Received Notification Message : " + message);

            long contentTimeStamp = getNotificationLong("time", intent, 0);

            // Missing or non-numeric ids become 0.
            long summaryID = getNotificationLong("summary_id", intent, 0);

            long itemID = getNotificationLong("item_id", intent, 0);

            String imageURL = intent.getStringExtra("imageURL");

            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }

            LogUtils.LOGI(TAG, "at " + contentTimeStamp + " summaryID = " + summaryID + " itemID = " + itemID);

            Intent notificationIntent = new Intent(this, ItemViewActivity.class);
            notificationIntent.putExtra("NOTIFICATION", message);
            notificationIntent.putExtra("summaryID", summaryID);
            notificationIntent.putExtra("itemID", itemID);
            notificationIntent.putExtra("from_notification", true);
            // The viewer receives the item as a one-element id list plus the id it should open.
            long[] allItemIds = {itemID};
            notificationIntent.putExtra("bundle_key_id", allItemIds);
            notificationIntent.putExtra("bundle_rel_item_id", itemID);

            // checking for the image URL first
            boolean isRich = false;

            // A non-empty imageURL is the only condition for trying the rich layout.
            if (!TextUtils.isEmpty(imageURL)) {
                isRich = true;
            }

            Bitmap bigImage = null;

            // The app logo serves as the large icon in both the plain and the rich layout.
            Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

            if (isRich) {
                imageURL = ImageLoader.getImageUrl(imageURL);
                try {
                    // Integer.MIN_VALUE loads the image at its original size
                    bigImage = Glide.with(getApplicationContext()).load(imageURL).asBitmap()
                            .transform(new TopCrop(this)).into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    isRich = false;
                }
            }
            Notification notification = getNotification(notificationIntent, getString(R.string.app_name), message,
                    contentTimeStamp, R.drawable.ic_notification_small, largeImage, bigImage, isRich);

            // The item id, cast to int, is the notification id, so each article has its own entry
            // and a second push for the same item replaces it.
            getNotificationManager().notify((int) itemID, notification);
        }
    }

    /**
     * Posts a reply-to-comment notification, gated by its own comments_reply_not preference (true
     * when unset). The target screen depends on comment_type: posts and polls open
     * DetailedSoapboxActivity, and any other value, including none, opens ItemViewActivity.
     */
    private void generateCommentReplyNotification(Intent intent) {
        if (SharedPreference.readBoolean("comments_reply_not", true)) {
            long itemID = getNotificationLong("item_id", intent, 0);

            long parentCommentID = getNotificationLong("comment_id", intent, 0);

            long replyCommentID = getNotificationLong("in_reply_to", intent, 0);

            String commentType = intent.getStringExtra("comment_type");

            String author = intent.getStringExtra("author");

            String replyComment = intent.getStringExtra("comments_alert");

            // Both the reply text and the author go into the message, so either one being empty
            // skips the notification.
            if (TextUtils.isEmpty(replyComment) || TextUtils.isEmpty(author)) {
                LogUtils.LOGW(TAG, "Cant display comment reply notification");
                return;
            }

            long contentTimeStamp = getNotificationLong("time", intent, 0);
            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }

            Intent notificationIntent;
            if ("post".equals(commentType) || "poll".equals(commentType)) {
                notificationIntent = new Intent(this, DetailedSoapboxActivity.class);
                // The entry type tells the detail screen whether itemID is a post or a poll.
                notificationIntent.putExtra("bundle_sp_entry_type", "post".equals(commentType) ? SoapboxEntry.TYPE_POST : SoapboxEntry.TYPE_POLL);
                notificationIntent.putExtra("itemID", itemID);
            } else {
                notificationIntent = new Intent(this, ItemViewActivity.class);
                long[] allItemIds = {itemID};
                notificationIntent.putExtra("bundle_key_id", allItemIds);
                notificationIntent.putExtra("bundle_rel_item_id", itemID);
            }
            // Put after the branch so that both target activities find the item id under the same
            // key.
            notificationIntent.putExtra("itemID", itemID);
            notificationIntent.putExtra("bundle_in_reply_to_id", replyCommentID);
            notificationIntent.putExtra("bundle_comment_id", parentCommentID);
            notificationIntent.putExtra("bundle_ug_type", "GOT-REPLIES-ON-COMMENT");
            // The reply and parent comment ids plus the ug type and time let the target screen
            // locate the comment thread.
            notificationIntent.putExtra("bundle_time", contentTimeStamp);

            // The format string receives the author first and the reply text second.
            String notificationMessage = getResources().getString(R.string.comment_reply_notification, author,
                    replyComment);
            Notification notification = getNotification(notificationIntent,
                    notificationMessage, contentTimeStamp);

            // A single slot (id 1) is used for all comment replies, so only the latest one stays
            // visible.
            getNotificationManager().notify(TYPE_COMMENT_REPLY, notification);
        }
    }

    /**
     * True only for the three badge collapse keys; a null or empty key returns false.
     */
    private boolean isBadgeNotification(Bundle bundle) {
        String collapseKey = bundle.getString("collapse_key");
        return !TextUtils.isEmpty(collapseKey) && ("badge_obtained".equals(collapseKey) || "badge_got_dusty"
                .equals(collapseKey) || "badge_got_clean".equals(collapseKey));
    }

    /**
     * Handles badge won, dusty and clean-again events. It requires user profiles to be supported,
     * a non-empty badge type and a level from 1 to 3; a missing level parses to 0 and is rejected.
     */
    private void generateBadgeNotification(Intent intent, Bundle bundle) {
        if (!UserProfileManager.isSupported()) {
            LogUtils.LOGI(TAG, "User profile not supported, skipping notification");
            return;
        }
        String badgeType = bundle.getString("user_badge_type");
        int badgeLevel = getNotificationInt("user_badge_level", intent, 0);
        if (TextUtils.isEmpty(badgeType) || badgeLevel < 1 || badgeLevel > 3) {
            LogUtils.LOGI(TAG, "Could not generate badge won notification");
            return;
        }

        String eventName = getEventName(bundle);

        // While the app is on screen, no notification is posted: a local broadcast whose action is
        // the event name carries the badge type and level to listeners inside the app.
        if (SessionManager.isAppOnForeground()) {
            Intent event = new Intent(eventName);
            event.putExtra("badgeType", badgeType);
            event.putExtra("badgeLevel", badgeLevel);
            LocalBroadcastManager.getInstance(this).sendBroadcast(event);
        } else {
            showBadgeNotification(bundle, eventName, badgeType, badgeLevel);
        }
    }

    /**
     * Chooses the tap target in layers. MainActivity is the default, UserProfileActivity replaces
     * it when a user is logged in, and WonBadgeActivity replaces either one for a won badge. The
     * title and text are then picked by event.
     */
    private void showBadgeNotification(Bundle bundle, String eventName, String badgeType, int badgeLevel) {
        String notificationMessage;
        String notificationTitle;

        NotificationManager notificationManager = getNotificationManager();

        // set defaults
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // The profile screen is given the current user's display name, username, network and
        // server key so that it can open that user's own profile.
        if (CommentsManager.isLoggedIn()) {
            notificationIntent = new Intent(this, UserProfileActivity.class);
            // add the user info..
            notificationIntent.putExtra("bundle_display_name", CommentsManager
                    .getCurrentDisplayName());
            notificationIntent.putExtra("bundle_username", CommentsManager.getUserName());
            notificationIntent.putExtra("bundle_network_name", CommentsManager.getNetworkName());
            notificationIntent.putExtra("bundle_server_key", CommentsManager.getServerKey());
        }

        // A won badge always opens WonBadgeActivity, which discards any profile target chosen
        // above.
        if (eventName.equals("EVENT_WON_BADGE")) {
            notificationIntent = new Intent(this, WonBadgeActivity.class);
            notificationIntent.putExtra("badgeType", badgeType);
            notificationIntent.putExtra("badgeLevel", badgeLevel);
            notificationTitle = getString(R.string.congratulations);

            // Level 1 means a newly earned badge; levels 2 and 3 are shown as upgrades.
            if (badgeLevel == 1) {
                notificationMessage = getString(R.string.notification_new_badge);
            } else {
                notificationMessage = getString(R.string.notification_badge_upgrade);
            }

        } else if (eventName.equals("EVENT_DUSTY_BADGE")) {
            notificationTitle = getString(R.string.notification_badge_dusty_title);
            notificationMessage = getString(R.string.notification_badge_dusty_desc);
        } else {
            // The clean-again case has a title only, with empty text.
            notificationTitle = getString(R.string.notification_badge_cleaned);
            notificationMessage = "";
        }
        // A generic badge image is used as the large icon for every badge event.
        Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_empty_badge);
        Notification notification = getNotification(notificationIntent, notificationTitle, notificationMessage,
                System.currentTimeMillis(), R.drawable.ic_notification_small, largeImage);
        notificationManager.notify(TYPE_BADGE, notification);
    }

    @NonNull
    private String getEventName(Bundle bundle) {
        String collapseKey = bundle.getString("collapse_key");
        if ("badge_obtained".equals(collapseKey)) {
            return "EVENT_WON_BADGE";
        } else if ("badge_got_dusty".equals(collapseKey)) {
            return "EVENT_DUSTY_BADGE";
        } else {
            return "EVENT_CLEAN_AGAIN_BADGE";
        }
    }

    /**
     * Posts a fixed-text "item tagged" notification that opens ItemViewActivity for item_id. It is
     * gated by notificationsEnabled and always uses the TYPE_POPULAR_TAG slot.
     */
    private void generateItemTaggedNotification(Intent intent) {
        if (SharedPreference.readBoolean("notificationsEnabled", true)) {
            String message = intent.getStringExtra("item_tagged_alert");
            long contentTimeStamp = getNotificationLong("time", intent, 0);
            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }

            long itemID = getNotificationLong("item_id", intent, 0);
            int upVotes = getNotificationInt("upvotes", intent, 0);
            String tag = intent.getStringExtra("tag");
            Intent notificationIntent = new Intent(this, ItemViewActivity.class);
            notificationIntent.putExtra("itemID", itemID);
            long[] allItemIds = {itemID};
            notificationIntent.putExtra("bundle_key_id", allItemIds);
            notificationIntent.putExtra("bundle_rel_item_id", itemID);
            notificationIntent.putExtra("bundle_ug_type", "TAGGED-AN-ITEM");
            notificationIntent.putExtra("bundle_time", contentTimeStamp);
            String notificationMessage = getResources().getString(R.string.item_tagged_notification);
            Notification notification = getNotification(notificationIntent,
                    notificationMessage, contentTimeStamp);
            getNotificationManager().notify(TYPE_POPULAR_TAG, notification);
        }
    }

    /**
     * Posts a notification about votes on the user's comment, skipped when comment_voted_alert is
     * empty. Routing by comment_type works the same way as for comment replies.
     */
    private void generateCommentVotedNotification(Intent intent) {
        if (SharedPreference.readBoolean("notificationsEnabled", true)) {
            String message = intent.getStringExtra("comment_voted_alert");
            if (TextUtils.isEmpty(message)) {
                LogUtils.LOGW(TAG, "Cant display comment votes notification");
                return;
            }

            long contentTimeStamp = getNotificationLong("time", intent, 0);
            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }

            String author = intent.getStringExtra("author");
            long itemID = getNotificationLong("item_id", intent, 0);
            long commentID = getNotificationLong("comment_id", intent, 0);
            int upVotes = getNotificationInt("upvotes", intent, 0);
            String commentType = intent.getStringExtra("comment_type");

            Intent notificationIntent;
            if ("post".equals(commentType) || "poll".equals(commentType)) {
                boolean isPost = "post".equals(commentType);
                notificationIntent = new Intent(this, DetailedSoapboxActivity.class);
                notificationIntent.putExtra("bundle_sp_entry_type", isPost ? SoapboxEntry.TYPE_POST : SoapboxEntry.TYPE_POLL);
                notificationIntent.putExtra("itemID", itemID);
            } else {
                notificationIntent = new Intent(this, ItemViewActivity.class);
                long[] allItemIDs = {itemID};
                notificationIntent.putExtra("bundle_key_id", allItemIDs);
                notificationIntent.putExtra("bundle_rel_item_id", itemID);
            }
            notificationIntent.putExtra("itemID", itemID);

            notificationIntent.putExtra("bundle_comment_id", commentID);
            notificationIntent.putExtra("bundle_ug_type", "GOT-VOTES-ON-COMMENT");
            notificationIntent.putExtra("bundle_time", contentTimeStamp);
            // The vote count and the alert text fill the format string; for example upvotes "5"
            // gives 5, and a missing value gives 0.
            String notificationMessage = getResources().getString(R.string.upvotes_notification, upVotes, message);
            // unicodeWrap adds direction marks around the text, so a message that mixes
            // right-to-left and left-to-right text keeps its order.
            notificationMessage = BidiFormatter.getInstance().unicodeWrap(notificationMessage);
            Notification notification = getNotification(notificationIntent,
                    notificationMessage, contentTimeStamp);
            getNotificationManager().notify(TYPE_COMMENT_VOTES, notification);
        }
    }

    /**
     * Posts a post-upvote notification that opens the post in DetailedSoapboxActivity. It needs a
     * non-empty post_vote title and a post_id.
     */
    private void generatePostVotedNotification(Intent intent) {
        if (SharedPreference.readBoolean("notificationsEnabled", true)) {
            String title = intent.getStringExtra("post_vote");
            // -1 marks a missing or unparsable post_id; a value of "0" is accepted.
            long postID = getNotificationLong("post_id", intent, -1);
            // The int count is widened to long before it goes into the format string.
            long votes = getNotificationInt("upvotes", intent, 0);

            if (TextUtils.isEmpty(title) || postID == -1) {
                LogUtils.LOGW(TAG, "Cant display post vote notification");
                return;
            }

            long contentTimeStamp = getNotificationLong("time", intent, 0);
            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }
            Intent notificationIntent = new Intent(this, DetailedSoapboxActivity.class);
            SoapboxEntry entry = new SoapboxEntry();
            entry.postID = postID;
            entry.title = title;
            notificationIntent.putExtra("itemID", postID);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("bundle_sp_entry_type", SoapboxEntry.TYPE_POST); //we are open post view
            String notificationMessage = getResources().getString(R.string.notification_post_upvotes, votes);
            notificationMessage = BidiFormatter.getInstance().unicodeWrap(notificationMessage);
            Notification notification = getNotification(notificationIntent, notificationMessage, contentTimeStamp);

            getNotificationManager().notify(TYPE_POST_UPVOTED, notification);
        }
    }

    /**
     * Posts a poll-vote notification showing total_votes. It needs a non-empty poll_vote title and
     * a poll_id, where -1 means missing.
     */
    private void generatePollOptionVotedNotification(Intent intent) {
        if (SharedPreference.readBoolean("notificationsEnabled", true)) {
            long pollID = getNotificationLong("poll_id", intent, -1);
            long totalVotes = getNotificationInt("total_votes", intent, 0);
            String title = intent.getStringExtra("poll_vote");

            if (TextUtils.isEmpty(title) || pollID == -1) {
                LogUtils.LOGW(TAG, "Cant display poll option vote notification");
                return;
            }

            long contentTimeStamp = getNotificationLong("time", intent, 0);
            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }

            Intent notificationIntent = new Intent(this, DetailedSoapboxActivity.class);
            SoapboxEntry entry = new SoapboxEntry();
            entry.pollID = pollID;
            entry.title = title;
            notificationIntent.putExtra("itemID", pollID);
            notificationIntent.putExtra("title", title);
            // TYPE_POLL makes the detail screen read itemID as a poll id.
            notificationIntent.putExtra("bundle_sp_entry_type", SoapboxEntry.TYPE_POLL); //we are open poll view
            String notificationMessage = getResources().getString(R.string.notification_poll_votes, totalVotes);
            notificationMessage = BidiFormatter.getInstance().unicodeWrap(notificationMessage);
            Notification notification = getNotification(notificationIntent, notificationMessage, contentTimeStamp);

            getNotificationManager().notify(TYPE_POLL_OPTION_VOTED, notification);
        }
    }

    /**
     * Posts a poll-closed notification with fixed text. The poll_closed title and poll_id are
     * required, and only the title and id are passed on to the detail screen.
     */
    private void generatePollClosedNotification(Intent intent) {
        if (SharedPreference.readBoolean("notificationsEnabled", true)) {
            long pollID = getNotificationLong("poll_id", intent, -1);
            long totalVotes = getNotificationInt("total_votes", intent, 0);
            String title = intent.getStringExtra("poll_closed");

            if (TextUtils.isEmpty(title) || pollID == -1) {
                LogUtils.LOGW(TAG, "Cant display poll closed notification");
                return;
            }

            long contentTimeStamp = getNotificationLong("time", intent, 0);
            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }

            Intent notificationIntent = new Intent(this, DetailedSoapboxActivity.class);
            SoapboxEntry entry = new SoapboxEntry();
            entry.pollID = pollID;
            entry.title = title;
            notificationIntent.putExtra("itemID", pollID);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("bundle_sp_entry_type", SoapboxEntry.TYPE_POLL); //we are open poll view
            String notificationMessage = getResources().getString(R.string.notification_poll_closed);
            notificationMessage = BidiFormatter.getInstance().unicodeWrap(notificationMessage);
            Notification notification = getNotification(notificationIntent, notificationMessage, contentTimeStamp);

            getNotificationManager().notify(TYPE_POLL_CLOSED, notification);
        }
    }

    /**
     * Posts a notification about comments on the user's post, showing comment_count, which is 0
     * when missing. It needs a non-empty post_commented title and a post_id.
     */
    private void generatePostCommentedNotification(Intent intent) {
        if (SharedPreference.readBoolean("notificationsEnabled", true)) {
            long postId = getNotificationLong("post_id", intent, -1);
            int upvotes = getNotificationInt("upvotes", intent, 0);
            int commentCount = getNotificationInt("comment_count", intent, 0);
            String title = intent.getStringExtra("post_commented");

            if (TextUtils.isEmpty(title) || postId == -1) {
                LogUtils.LOGW(TAG, "Cant display post commented notification");
                return;
            }

            long contentTimeStamp = getNotificationLong("time", intent, 0);
            if (contentTimeStamp == 0) {
                contentTimeStamp = System.currentTimeMillis();
            }

            Intent notificationIntent= new Intent(this, DetailedSoapboxActivity.class);
            notificationIntent.putExtra("bundle_sp_entry_type", SoapboxEntry.TYPE_POST);//we are showing post
            notificationIntent.putExtra("itemID", postId);
            notificationIntent.putExtra("title", title);

            String notificationMessage = getResources().getString(R.string.notification_post_commented, commentCount);
            notificationMessage = BidiFormatter.getInstance().unicodeWrap(notificationMessage);
            Notification notification = getNotification(notificationIntent, notificationMessage, contentTimeStamp);

            getNotificationManager().notify(TYPE_POST_COMMENTED, notification);
        }
    }

    /**
     * Shortest overload: the app name as title, the small icon and the app logo as large icon,
     * with no cover image.
     */
    @NonNull
    private Notification getNotification(Intent intent, String message, long when) {
        return getNotification(intent, getString(R.string.app_name), message, when,
                R.drawable.ic_notification_small, BitmapFactory.decodeResource(getResources(), R.drawable.logo));
    }

    /**
     * Middle overload for callers that choose their own title and icons; it always builds the
     * plain, non-rich layout.
     */
    @NonNull
    private Notification getNotification(Intent intent, String title, String message, long when,
                                         @DrawableRes int icon, Bitmap largeIcon) {
        return getNotification(intent, title, message, when, icon, largeIcon, null, false);
    }

    /**
     * Wraps getBuilder: it decides the back stack, then adds auto-cancel and the optional
     * vibration to the built notification.
     */
    @NonNull
    private Notification getNotification(Intent intent, String title, String message, long when,
                                         @DrawableRes int icon, Bitmap largeIcon,
                                         Bitmap coverImage, boolean isRich) {
        Intent activityIntent = null;
        // When the target is not MainActivity, MainActivity with CLEAR_TOP goes underneath it, so
        // pressing Back from, for example, ItemViewActivity returns to the main screen instead of
        // leaving the app.
        if (!intent.getComponent().toShortString().contains(MainActivity.class.getCanonicalName())) {
            activityIntent = new Intent(this, MainActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        NotificationCompat.Builder builder = getBuilder(intent, title, message,
                when, icon, largeIcon, coverImage, activityIntent, isRich);
        Notification notification = builder.build();
        // Auto-cancel is set on both the builder and the built flags, so a tap dismisses the
        // notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The vibration preference is true when unset; only then is the default vibration added.
        if (SharedPreference.readBoolean("notificationsVibrateEnabled", true)) {
            notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
        }
        return notification;
    }

    /**
     * Registers the channel, tags the target intent, wraps the intent or intents in a
     * PendingIntent and fills the builder. It reads the shared extras field, so it must run while
     * the same message is being handled.
     */
    @NonNull
    private NotificationCompat.Builder getBuilder(Intent intent, String title, String message, long when,
                                                  @DrawableRes int icon, Bitmap largeIcon, Bitmap coverImage,
                                                  Intent activityIntent, boolean isRich) {
        // Since Android 8 (the manifest targets 34) a notification is posted only on a channel.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.notification_channel_name)).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // The action and extras are set on the caller's intent itself, so the opened activity can
        // tell that it came from a notification and which collapse key caused it.
        intent.setAction("com.elnovik.notification");
        intent.putExtra("from_notification", true);
        // An absent collapse key is passed on as an empty string.
        intent.putExtra("collapse_key", extras.getString("collapse_key", ""));

        // The item id is read again from the stored extras, not from the target intent; a missing
        // id gives 0.
        long itemID = parseLong(extras.getString("item_id"), 0);
        // The request code is the notification's own id (an article's item id, else its type), so
        // with FLAG_UPDATE_CURRENT a push replaces only the tap target of the notification it replaces.
        int type = getNotificationType(extras);
        // Example: an article push with item_id "42" gets request code 42, and a poll-closed push
        // gets 9.
        int requestCode = type == TYPE_ARTICLE ? (int) itemID : type;

        Intent[] intents;
        if (activityIntent != null) {
            // The array order is the back-stack order: MainActivity sits below the target, and the
            // target is shown.
            intents = new Intent[]{activityIntent, intent};
        } else {
            intents = new Intent[]{intent};
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent resultPendingIntent = PendingIntent.getActivities(this,
                requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String appname = getResources().getString(R.string.app_name);
        // The ticker text joins the app name and the message with a newline.
        builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setTicker(appname + "\n" + message)
                .setContentIntent(resultPendingIntent)
                .setWhen(when)
                .setAutoCancel(true);

        // The rich layout needs both the flag and a decoded image; if either is missing, the
        // branch below builds the expandable text style.
        if (isRich && coverImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(coverImage)
                    .bigLargeIcon(largeIcon)
                    .setBigContentTitle(title)
                    .setSummaryText(message));

            // The share action is added only when the push carries a uri.
            String url = extras.getString("uri");

            if (!TextUtils.isEmpty(url)) {
                final EventParameter shareFrom = EventParameter.from("Shared from", "Notification");
                final EventParameter itemType = EventParameter.from("Item type", "Article");
                final EventParameter socialNetwork = EventParameter.from("Social Network", "By Share List(Uncertain)");

                // The share intent is built by ShareLogic from the link, the message and the item
                // id.
                ShareLogic shareLogic = new ShareLogic(this, url, message, itemID);
                Intent shareIntent = shareLogic.getShareItemIntent(true);
                PendingIntent pendingShareIntent = PendingIntent.getActivity(this, (int) itemID,
                        shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(R.drawable.ic_share, getString(R.string.action_share), pendingShareIntent);
            }

            String imageUrl = extras.getString("imageURL", "");
            // Read-later is added to every rich notification and runs SaveReadLaterService in the
            // background with the article's title, link, id, image and time; uri may be null here.
            Intent readLaterIntent = new Intent(this, SaveReadLaterService.class);
            readLaterIntent.putExtra("title", message);
            readLaterIntent.putExtra("uri", url);
            readLaterIntent.putExtra("itemID", itemID);
            readLaterIntent.putExtra("imageURL", imageUrl);
            readLaterIntent.putExtra("when", when);
            PendingIntent pendingReadLaterIntent = PendingIntent.getService(this, (int) itemID,
                    readLaterIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_read_later_notification,
                    getString(R.string.action_read_later), pendingReadLaterIntent);
        } else {
            // The plain layout uses BigTextStyle, so a long message can be expanded in full.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        return builder;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Push data arrive as strings, so numbers are parsed here. "12" gives 12, while an absent key,
     * "abc" or a value beyond int range such as "3000000000" throws NumberFormatException
     * internally and yields defValue.
     */
    private static int getNotificationInt(String key, Intent intent, int defValue) {
        int parsed = defValue;

        @SuppressWarnings("RedundantStringToString") String value = intent.getExtras().getString(key);
        if (value != null) {
            try {
                parsed = Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
            }
        }

        return parsed;
    }

    /**
     * Same contract as getNotificationInt, but with long range, via parseLong.
     */
    private static long getNotificationLong(String key, Intent intent, long defValue) {

        @SuppressWarnings("RedundantStringToString") String value = intent.getExtras().getString(key);
        return parseLong(value, defValue);
    }

    /**
     * Shared with getBuilder, which parses the item id from the stored extras. "42" gives 42, and
     * null or "4.2" gives defValue.
     */
    private static long parseLong(String value, long defValue) {
        long parsed = defValue;
        if (value != null) {
            try {
                parsed = Long.parseLong(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return parsed;
    }
}
