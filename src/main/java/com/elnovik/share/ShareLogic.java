/*
 * Builds an ACTION_SEND plain-text intent for one item, optionally wrapped in a system chooser;
 * the item id is used only in the log line.
 */
package com.elnovik.share;

import android.content.Context;
import android.content.Intent;

import com.elnovik.utilities.LogUtils;

/**
 * Shares an item's link with its message through the apps that can send text.
 */
public class ShareLogic {
    private static final String TAG = "ShareLogic";

    private final Context context;
    private final String url;
    private final String message;
    private final long itemID;

    public ShareLogic(Context context, String url, String message, long itemID) {
        this.context = context;
        this.url = url;
        this.message = message;
        this.itemID = itemID;
    }

    /**
     * The text to send: the message and then the link. With a chooser, the user picks the app each
     * time; the chooser starts as a new task, so it can be started from outside an activity.
     */
    public Intent getShareItemIntent(boolean withChooser) {
        LogUtils.LOGI(TAG, "Sharing item " + itemID);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The message alone becomes the subject. The body is the message, a newline, then the
        // link: message M and link L give "M\nL".
        share.putExtra(Intent.EXTRA_SUBJECT, message);
        share.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
        // Without a chooser, the bare intent is returned with no new-task flag.
        if (!withChooser) {
            return share;
        }
        // A null title leaves the chooser with its default heading.
        Intent chooser = Intent.createChooser(share, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return chooser;
    }
}
