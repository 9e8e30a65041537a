/*
 * Puts the badgeType and badgeLevel extras into won_badge_title and shows the result in a single
 * TextView built in code; a missing level shows as 0.
 */
package com.elnovik;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the badge the user won: its type and level.
 */
public class WonBadgeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.won_badge_title, getIntent().getStringExtra("badgeType"),
                getIntent().getIntExtra("badgeLevel", 0)));
        setContentView(text);
    }
}
