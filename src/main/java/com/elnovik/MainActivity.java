/*
 * Shows a single TextView built in code: the install count when the intent carries a positive
 * installs_obtained, otherwise the app name.
 */
package com.elnovik;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's home. Opened from a massive-invite notification, it shows how many friends installed.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int installsObtained = getIntent().getIntExtra("installs_obtained", 0);
        // A missing extra reads as 0, so it shows the app name, just like a count of zero.
        if (installsObtained > 0) {
            text.setText(getString(R.string.invites_installed, installsObtained));
        } else {
            text.setText(R.string.app_name);
        }
        setContentView(text);
    }
}
