/*
 * Builds its only view in code, a single TextView. Without an itemID extra, the title shows id 0.
 */
package com.elnovik;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the item a notification was opened for: its id and the notification's message, if any.
 */
public class ItemViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String title = getString(R.string.item_title, getIntent().getLongExtra("itemID", 0));
        String message = getIntent().getStringExtra("NOTIFICATION");
        // The message line is added only when the NOTIFICATION extra is present and not empty.
        text.setText(TextUtils.isEmpty(message) ? title : title + "\n" + message);
        setContentView(text);
    }
}
