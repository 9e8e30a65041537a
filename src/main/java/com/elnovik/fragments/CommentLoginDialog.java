/*
 * Offers two buttons: the positive one starts LoginActivity from the dialog's context, and the
 * negative one only closes the dialog. Nothing here retries the comment or vote after sign-in.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elnovik.LoginActivity;
import com.elnovik.R;

/**
 * Asks a user who is not signed in to sign in before commenting or voting.
 */
public class CommentLoginDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.login_required)
                .setMessage(R.string.login_to_comment)
                .setPositiveButton(R.string.action_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started without asking for a result, so the login screen's RESULT_OK
                        // comes back to no one here.
                        startActivity(new Intent(requireContext(), LoginActivity.class));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
