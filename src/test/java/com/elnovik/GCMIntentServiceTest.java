/*
 * Delivers push payloads the way the platform would, through the receiver the manifest declares
 * and then the service that receiver starts. It then checks the resulting notifications: title,
 * text, picture, actions, and the activity stack their tap opens. push builds the intent, sends it
 * as an ordered broadcast, takes the started service from the shadow application, and runs it
 * until it stops itself. posted, target, text and title read the result back, and shown opens the
 * tapped screen and returns its visible text. This class runs in a sandbox of its own, so its
 * system properties are saved before all its tests and restored after them through
 * SandboxProperties.
 */
package com.elnovik;

import static com.elnovik.DetailedSoapboxActivityTest.settle;
import static com.elnovik.DetailedSoapboxActivityTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvador.sdk.mediation.SandboxProperties;
import com.elnovik.extras.DataManager;
import com.elnovik.utilities.SharedPreference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.StandInServer;

/** Pushes as GCM delivers them: through GCMBroadcastReceiver to GCMIntentService, read back from NotificationManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GCMIntentServiceTest {
    private Application app;
    private NotificationManager notifications;

    private static Properties hostsBefore;

    /**
     * This class's graphics mode gives it a sandbox, and a stand-in server, of its own; starting that server repoints
     * process-wide hosts (belbelix's), which are put back afterwards for the other sandboxes.
     */
    @BeforeClass
    public static void saveHosts() {
        hostsBefore = SandboxProperties.save();
    }

    @AfterClass
    public static void restoreHosts() {
        SandboxProperties.restore(hostsBefore);
    }

    @Before
    public void setUp() {
        // Each test starts its own server; the instance is not kept, because no test here counts
        // requests.
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Broadcasts the push to the receiver the manifest declares for it (Robolectric registers none from a binary
     * manifest, so it is registered here), then starts the service it asked for, which handles the push on its own worker thread and stops itself.
     */
    private void push(String... keyValues) throws ReflectiveOperationException {
        // The action, category and package must match the declared receiver's filter, or
        // queryBroadcastReceivers finds nothing.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.elnovik").setPackage("com.elnovik");
        // keyValues alternate key and value; an odd count makes the last key read past the end and
        // throw.
        for (int i = 0; i < keyValues.length; i += 2) {
            push.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // Takes the first receiver the package manager resolves and creates it by class name, so
        // that receiver needs a public no-argument constructor.
        String declared = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name;
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(declared).getConstructor().newInstance();
        IntentFilter filter = new IntentFilter(push.getAction());
        filter.addCategory("com.elnovik");
        // Recent Android versions require an exported or not-exported flag when registering for a
        // broadcast that is not a system one.
        app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        app.sendOrderedBroadcast(push, null);
        // A zero-time settle idles the main looper once, which delivers the broadcast to the
        // receiver.
        settle(() -> false, 0);
        // Unregistered right away so that the next push reaches only its own receiver.
        app.unregisterReceiver(receiver);
        // The receiver must have started GCMIntentService; if it started no service, this is null
        // and the next line throws.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // The started intent is handed to the service, which does its work on a worker thread;
        // settle waits up to ten seconds for it to stop itself.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
        settle(() -> shadowOf(service).isStoppedBySelf());
    }

    private Notification posted(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    /** The content intent's screens: MainActivity under the target. */
    private static Intent target(Notification notification) {
        // The saved intents are the stack the tap opens; the first must be MainActivity, and the
        // last is the screen the user sees.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
        return intents[intents.length - 1];
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Builds and shows the screen for the intent, idles once, joins its visible texts with
     * newlines, and destroys it before returning.
     */
    private static String shown(Class<? extends Activity> screen, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        settle(() -> false, 0);
        String shown = String.join("\n", texts(controller.get().getWindow().getDecorView()));
        controller.pause().stop().destroy();
        return shown;
    }

    @Test
    public void articlePushShowsTheCroppedPictureWithShareAndReadLater() throws Exception {
        // Push values are all strings; item_id 77 becomes both the notification id and a long
        // extra on the target.
        push("alert", "Night trains are back", "item_id", "77", "uri", "https://news.example/77",
                "imageURL", "files/elnovik/article.png", "time", "1765700000000");

        Notification notification = posted(77);
        assertEquals("ElnoVik", title(notification));
        assertEquals("Night trains are back", text(notification));
        // The push's time extra, in milliseconds, becomes the notification's when.
        assertEquals(1765700000000L, notification.when);
        assertEquals("Notifications", notifications.getNotificationChannel(notification.getChannelId()).getName().toString());
        Intent item = target(notification);
        assertEquals(ItemViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(77L, item.getLongExtra("itemID", 0));
        // The target gets the item id both on its own and as a one-element array.
        assertArrayEquals(new long[]{77}, item.getLongArrayExtra("bundle_key_id"));
        assertEquals("Item 77\nNight trains are back", shown(ItemViewActivity.class, item));

        // The 60x60 picture, red above blue, is cut to the top 60x30.
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(60, picture.getWidth());
        assertEquals(30, picture.getHeight());
        // Compares a pixel from the middle of the last row with one from the first row; both must
        // be the red of the top half, so none of the blue bottom half survived the crop.
        int bottomRow = picture.getPixel(30, 29);
        assertEquals(picture.getPixel(30, 0), bottomRow);
        assertTrue(Color.red(bottomRow) > 200 && Color.blue(bottomRow) < 100);

        assertEquals(2, notification.actions.length);
        assertEquals("Share", notification.actions[0].title.toString());
        // The Share action opens a chooser that wraps the share intent, whose text is the alert
        // followed by the link on a second line.
        Intent chooser = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Night trains are back\nhttps://news.example/77", share.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("Read later", notification.actions[1].title.toString());
        PendingIntent readLater = notification.actions[1].actionIntent;
        assertTrue(readLater.isService());
        // Runs the saved service intent through SaveReadLaterService directly, then checks that
        // the item id was stored under read_later_items.
        Robolectric.buildIntentService(SaveReadLaterService.class, shadowOf(readLater).getSavedIntent()).create().handleIntent();
        assertEquals("77", SharedPreference.readString("read_later_items", ""));
    }

    @Test
    public void eachPushTypePostsItsNotification() throws Exception {
        String detail = DetailedSoapboxActivity.class.getName();
        String item = ItemViewActivity.class.getName();
        String main = MainActivity.class.getName();
        // Push values are strings, but the extras a target gets are typed: installs_obtained 3
        // arrives as an int and item_id 42 as a long, and the equality check below compares them
        // exactly.
        Object[][] cases = {
                // push; notification id, text, target, extras the target gets
                {new String[]{"comments_alert", "Fair point", "author", "Ann", "comment_type", "post", "item_id", "1",
                        "comment_id", "5", "in_reply_to", "7"},
                        GCMIntentService.TYPE_COMMENT_REPLY, "Ann replied: Fair point", detail,
                        new Object[]{"itemID", 1L, "bundle_sp_entry_type", 1, "bundle_comment_id", 5L, "bundle_in_reply_to_id", 7L}},
                {new String[]{"comment_voted_alert", "Take the train", "upvotes", "3", "item_id", "42", "comment_id", "9"},
                        GCMIntentService.TYPE_COMMENT_VOTES, "3 upvotes on your comment: Take the train", item,
                        new Object[]{"bundle_rel_item_id", 42L, "bundle_comment_id", 9L, "bundle_ug_type", "GOT-VOTES-ON-COMMENT"}},
                {new String[]{"item_tagged_alert", "Tagged", "item_id", "42", "tag", "trains"},
                        GCMIntentService.TYPE_POPULAR_TAG, "Your tag was added to an item", item,
                        new Object[]{"bundle_rel_item_id", 42L, "bundle_ug_type", "TAGGED-AN-ITEM"}},
                {new String[]{"collapse_key", "invitee_has_installed", "installs_obtained", "3"},
                        GCMIntentService.TYPE_MASSIVEINVITE_FRIEND_INSTALLED, "3 of your friends installed ElnoVik", main,
                        new Object[]{"installs_obtained", 3, "type", 5, "collapse_key", "invitee_has_installed"}},
                {new String[]{"collapse_key", "won_invite_challenge", "installs_obtained", "10"},
                        GCMIntentService.TYPE_MASSIVEINVITE_CHALLENGE_COMPLETED, "You completed the invite challenge!", main,
                        new Object[]{"installs_obtained", 10, "type", 6}},
                {new String[]{"collapse_key", "post_vote", "post_vote", "Night trains", "post_id", "1", "upvotes", "12"},
                        GCMIntentService.TYPE_POST_UPVOTED, "Your post has 12 upvotes", detail,
                        new Object[]{"itemID", 1L, "bundle_sp_entry_type", 1, "title", "Night trains"}},
                {new String[]{"collapse_key", "poll_vote", "poll_vote", "City trips", "poll_id", "2", "total_votes", "8"},
                        GCMIntentService.TYPE_POLL_OPTION_VOTED, "Your poll has 8 votes", detail,
                        new Object[]{"itemID", 2L, "bundle_sp_entry_type", 0}},
                {new String[]{"collapse_key", "poll_closed", "poll_closed", "City trips", "poll_id", "3"},
                        GCMIntentService.TYPE_POLL_CLOSED, "Your poll has closed: see the final results", detail,
                        new Object[]{"itemID", 3L, "bundle_sp_entry_type", 0}},
                {new String[]{"collapse_key", "post_commented", "post_commented", "Night trains", "post_id", "1", "comment_count", "4"},
                        GCMIntentService.TYPE_POST_COMMENTED, "Your post has 4 comments", detail,
                        new Object[]{"itemID", 1L, "bundle_sp_entry_type", 1}},
        };
        for (Object[] row : cases) {
            push((String[]) row[0]);
        }
        // Read after every push: each notification keeps its own push's tap target, with the same screen as others.
        for (Object[] row : cases) {
            Notification notification = posted((Integer) row[1]);
            assertEquals("ElnoVik", title(notification));
            assertEquals(row[2], text(notification));
            Intent target = target(notification);
            assertEquals(row[3], target.getComponent().getClassName());
            // Every target is flagged as opened from a notification, the flag that
            // DetailedSoapboxActivity reacts to.
            assertTrue(target.getBooleanExtra("from_notification", false));
            Object[] extras = (Object[]) row[4];
            for (int i = 0; i < extras.length; i += 2) {
                // The message names the case by its text and by the extra, so a failing row can be
                // identified; types must match as well, since a Long 1 does not equal an Integer
                // 1.
                assertEquals(row[2] + ": " + extras[i], extras[i + 1], target.getExtras().get((String) extras[i]));
            }
        }
        // The count must equal the number of cases, so no push replaced another's notification.
        assertEquals(cases.length, shadowOf(notifications).size());

        // Post commented opens the detail screen on that post (post 1 of the seed data).
        DataManager.mInstance = null;
        Intent postCommented = target(posted(GCMIntentService.TYPE_POST_COMMENTED));
        String screen = shown(DetailedSoapboxActivity.class, postCommented);
        assertTrue(screen, screen.contains("Night trains are coming back"));
    }

    @Test
    public void badgeIsANotificationInTheBackgroundAndABroadcastInTheForeground() throws Exception {
        // The profile screen shown further down reads the user's name, network and display name
        // from these preferences.
        SharedPreference.write("comments_user_name", "social_mira");
        SharedPreference.write("comments_network", "social");
        SharedPreference.write("comments_display_name", "Mira Talvik");

        push("collapse_key", "badge_obtained", "user_badge_type", "Commenter", "user_badge_level", "2");
        // Both badge pushes post under TYPE_BADGE, so the second replaces the first; each one is
        // therefore read right after its own push.
        Notification won = posted(GCMIntentService.TYPE_BADGE);
        assertEquals("Congratulations!", title(won));
        assertEquals("Your badge went up a level", text(won));
        Intent wonBadge = target(won);
        assertEquals(WonBadgeActivity.class.getName(), wonBadge.getComponent().getClassName());
        assertEquals("Commenter badge, level 2", shown(WonBadgeActivity.class, wonBadge));

        // badge_got_dusty opens the profile screen instead of WonBadgeActivity, under a different
        // title.
        push("collapse_key", "badge_got_dusty", "user_badge_type", "Commenter", "user_badge_level", "1");
        Notification dusty = posted(GCMIntentService.TYPE_BADGE);
        assertEquals("Your badge is getting dusty", title(dusty));
        Intent profile = target(dusty);
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Mira Talvik\nsocial_mira on social", shown(UserProfileActivity.class, profile));

        // Cleared so that the final count covers only what the foreground push posted.
        notifications.cancelAll();
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("EVENT_WON_BADGE"));
        // A resumed MainActivity puts the app in the foreground; destroying it in finally keeps a
        // failed push from leaving it running.
        ActivityController<MainActivity> foreground = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            push("collapse_key", "badge_obtained", "user_badge_type", "Voter", "user_badge_level", "1");
        } finally {
            foreground.pause().stop().destroy();
        }
        // In the foreground the badge arrives as one local EVENT_WON_BADGE broadcast carrying the
        // level as an int, and no notification is posted.
        assertEquals(1, received.size());
        assertEquals("Voter", received.get(0).getStringExtra("badgeType"));
        assertEquals(1, received.get(0).getIntExtra("badgeLevel", 0));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void nothingIsPostedForAnUnknownTypeNoInstallsOrNotificationsOff() throws Exception {
        // An unknown collapse_key, zero installs and negative installs must each post nothing.
        push("collapse_key", "something_new", "item_id", "5");
        push("collapse_key", "invitee_has_installed", "installs_obtained", "0");
        push("collapse_key", "won_invite_challenge", "installs_obtained", "-2");
        // With notifications turned off in preferences, even article and comment pushes post
        // nothing.
        SharedPreference.write("notificationsEnabled", false);
        push("alert", "Night trains are back", "item_id", "77");
        push("collapse_key", "post_commented", "post_commented", "Night trains", "post_id", "1", "comment_count", "4");
        assertEquals(0, shadowOf(notifications).size());
    }
}
