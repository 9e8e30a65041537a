/*
 * An entry found in DataManager from the intent puts the screen in edit mode: the fields are
 * prefilled and the poll fields hidden. Otherwise send() chooses between a post and a poll from
 * the options text. SoapboxManager does the work and answers through the listener, which is
 * registered only between onStart and onStop. A success returns the entry's id and type as the
 * result and closes the screen.
 */
package com.elnovik;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnovik.extras.DataManager;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.SoapboxManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Edits the post it is opened with ("itemID", "bundle_sp_entry_type"). Opened without one, it
 * composes a post, or a poll when options are given (one a line, open for the days given).
 */
public class ComposeSoapboxEntryActivity extends AppCompatActivity {
    private SoapboxEntry entry;
    private EditText title;
    private EditText body;
    private EditText options;
    private EditText days;

    /**
     * Both success callbacks return the same two extras this screen is opened with, so the caller
     * can look the entry up again.
     */
    private final SoapboxManager.SoapboxListener listener = new SoapboxManager.SoapboxListener() {
        @Override
        public void onSoapboxEntryCreated(SoapboxEntry created) {
            // Only a newly created entry is cached here, so the caller can find it by id; an
            // edited one is not stored by this screen.
            DataManager.getInstance().storeSoapboxEntry(created);
            setResult(RESULT_OK, new Intent().putExtra("itemID", created.getId()).putExtra("bundle_sp_entry_type", created.getType()));
            finish();
        }

        @Override
        public void onPostEdited(SoapboxEntry edited) {
            setResult(RESULT_OK, new Intent().putExtra("itemID", edited.getId()).putExtra("bundle_sp_entry_type", edited.getType()));
            finish();
        }

        @Override
        public void onError(int error, Object... details) {
            // The screen stays open with what was typed, so the user can change it and send again.
            Toast.makeText(ComposeSoapboxEntryActivity.this,
                    error == SoapboxManager.ERROR_BAD_WORDS ? R.string.error_bad_words : R.string.unknown_error, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_soapbox);
        title = (EditText) findViewById(R.id.compose_title);
        body = (EditText) findViewById(R.id.compose_body);
        options = (EditText) findViewById(R.id.compose_options);
        days = (EditText) findViewById(R.id.compose_days);

        long itemId = getIntent().getLongExtra("itemID", -1);
        // With no itemID the lookup uses -1; a null result means compose mode.
        entry = DataManager.getInstance().getSoapboxEntry(itemId, getIntent().getIntExtra("bundle_sp_entry_type", SoapboxEntry.TYPE_POST));
        if (entry != null) {
            title.setText(entry.title);
            // An entry may carry only its preview text, which then fills the body field.
            body.setText(entry.body != null ? entry.body : entry.previewText);
            options.setVisibility(View.GONE);
            days.setVisibility(View.GONE);
        } else if (!SoapboxManager.isAllowedToCompose()) {
            // Compose mode needs a signed-in user: the login screen opens on top of this one, and
            // this one stays beneath it.
            startActivity(new Intent(this, LoginActivity.class));
        }

        findViewById(R.id.compose_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        SoapboxManager manager = SoapboxManager.getInstance(this);
        String titleText = title.getText().toString().trim();
        if (TextUtils.isEmpty(titleText)) {
            title.setError(getString(R.string.compose_title_missing));
            return;
        }
        if (entry != null) {
            // In edit mode the poll fields are ignored; only the title and body change.
            manager.editPost(entry, titleText, body.getText().toString());
            return;
        }
        List<String> pollOptions = new ArrayList<>();
        // Blank lines are dropped and each option is trimmed, so "Yes", an empty line and " No "
        // give the two options Yes and No.
        for (String line : options.getText().toString().split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                pollOptions.add(line.trim());
            }
        }
        if (pollOptions.isEmpty()) {
            manager.createPost(titleText, body.getText().toString());
            return;
        }
        // Poll length in milliseconds. Empty days means one day; "3" gives 3 × 86,400,000 =
        // 259,200,000.
        long length = TimeUnit.DAYS.toMillis(TextUtils.isEmpty(days.getText()) ? 1 : Long.parseLong(days.getText().toString()));
        // A single option, or a length that SoapboxManager rejects, puts the error on the options
        // field and sends nothing.
        if (pollOptions.size() < 2 || !SoapboxManager.isValidPollLength(length)) {
            options.setError(getString(R.string.compose_poll_invalid));
            return;
        }
        manager.createPoll(titleText, pollOptions, length);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SoapboxManager.getInstance(this).addListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoapboxManager.getInstance(this).removeListener(listener);
    }
}
