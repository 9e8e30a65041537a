/*
 * Runs on IntentService's worker thread, one intent at a time, and rewrites the whole preference:
 * read, split on commas, add the id if absent, join and write back.
 */
package com.elnovik;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.elnovik.utilities.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saves an item for reading later: its id joins the comma-separated "read_later_items" preference.
 */
public class SaveReadLaterService extends IntentService {
    public static final String TAG = "SaveReadLaterService";

    public SaveReadLaterService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing itemID saves id 0.
        String itemID = String.valueOf(intent.getLongExtra("itemID", 0));
        String saved = SharedPreference.readString("read_later_items", "");
        List<String> itemIDs = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            itemIDs.addAll(Arrays.asList(saved.split(",")));
        }
        // A duplicate id writes nothing: saving 34 leaves "12,34" as it is, while saving 56 turns
        // it into "12,34,56".
        if (!itemIDs.contains(itemID)) {
            itemIDs.add(itemID);
            SharedPreference.write("read_later_items", TextUtils.join(",", itemIDs));
        }
    }
}
