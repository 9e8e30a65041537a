/*
 * Both buttons share one listener, which picks the network from the button pressed and signs in
 * with the typed identity. On success, the new identity goes to CommentsManager, along with the
 * current one if it is on another network, and the screen returns RESULT_OK. A failed sign-in
 * keeps the screen open with an error on the identity field.
 */
package com.elnovik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;

import java.util.ArrayList;

import standin.SignIn;

/**
 * Signs the user in to comment, with a social network or anonymously, as the identity typed in.
 * Opened with "login_activity_action_type" 2 after the server refused the user's sign-in.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Any other value, or no extra at all, leaves the layout's default message.
        if (getIntent().getIntExtra("login_activity_action_type", 0) == 2) {
            ((TextView) findViewById(R.id.login_message)).setText(R.string.login_again);
        }
        final EditText identity = (EditText) findViewById(R.id.login_identity);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the anonymous button picks the anonymous network; every other button signs
                // in with the social one.
                String network = v.getId() == R.id.action_login_anonymous ? CommentsManager.NETWORK_ANONYMOUS : "social";
                SignIn.Account account = SignIn.signIn(network, identity.getText().toString());
                // A null account means the sign-in failed, so the field shows the error and
                // CommentsManager is not told anything.
                if (account == null) {
                    identity.setError(getString(R.string.login_identity_missing));
                    return;
                }
                ArrayList<LoginIdentity> identities = new ArrayList<>();
                // The account just signed in is always first in the list.
                identities.add(new LoginIdentity(account.network, account.userName, account.displayName, account.sessionKey));
                // Signed in on another network as well: the user picks the identity to comment as.
                if (CommentsManager.isLoggedIn() && !account.network.equals(CommentsManager.getNetworkName())) {
                    identities.add(new LoginIdentity(CommentsManager.getNetworkName(), CommentsManager.getUserName(),
                            CommentsManager.getCurrentDisplayName(), CommentsManager.getServerKey()));
                }
                CommentsManager.getInstance(LoginActivity.this).onLoggedIn(identities);
                setResult(RESULT_OK);
                finish();
            }
        };
        findViewById(R.id.action_login_social).setOnClickListener(onClick);
        findViewById(R.id.action_login_anonymous).setOnClickListener(onClick);
    }
}
