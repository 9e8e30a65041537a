/*
 * Gives every screen its ads-removal helper before the framework restores state. Once creation has
 * finished, it calls the initAdManagers hook that subclasses override. markEngagementsAsSeen keeps
 * one timestamp preference per engagement type, and that timestamp only moves forward.
 */
package com.elnovik;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.elnovik.utilities.AdsRemovalHelper;
import com.elnovik.utilities.SharedPreference;

/**
 * Base of the app's screens with an action bar. After onCreate it sets up the screen's ad
 * managers for whether ads may show.
 */
public abstract class ActionBarFragmentActivity extends AppCompatActivity {
    protected AdsRemovalHelper adsRemovalHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything that runs inside it, and the later hook, already
        // finds the helper.
        adsRemovalHelper = new AdsRemovalHelper();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate and onStart, so the hook can reach views the subclass
        // has already set up.
        initAdManagers();
    }

    /** Screens with ads tell their ad managers here whether ads may show. */
    protected void initAdManagers() {
    }

    /**
     * A screen opened from an engagement notification (replies or votes on the user's comments,
     * items tagged) marks the engagements of that kind up to the notification's time as seen.
     */
    protected void markEngagementsAsSeen(Intent intent) {
        String type = intent.getStringExtra("bundle_ug_type");
        if (!TextUtils.isEmpty(type)) {
            long time = intent.getLongExtra("bundle_time", System.currentTimeMillis());
            // Only a newer time is written. With 1000 stored, a notification at 900 changes
            // nothing and one at 1200 stores 1200. A missing time extra counts as now.
            if (time > SharedPreference.readLong("engagement_seen_" + type, 0)) {
                SharedPreference.write("engagement_seen_" + type, time);
            }
        }
    }
}
