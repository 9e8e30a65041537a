/*
 * Fills a single TextView built in code from user_profile_title, whose placeholders take the
 * display name, user name and network name extras in that order.
 */
package com.elnovik;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the profile of the user it was opened for: display name, user name and network.
 */
public class UserProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getString(R.string.user_profile_title, getIntent().getStringExtra("bundle_display_name"),
                getIntent().getStringExtra("bundle_username"), getIntent().getStringExtra("bundle_network_name")));
        setContentView(text);
    }
}
