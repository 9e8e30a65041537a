/*
 * Builds a two-button dialog. Accept calls CommentsManager.acceptTOS; cancel, back or tapping
 * outside closes the dialog without recording anything.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elnovik.R;
import com.elnovik.social.CommentsManager;

/**
 * Shows the commenting terms; accepting them lets the user comment.
 */
public class CommentTOSDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tos_title)
                .setMessage(R.string.tos_text)
                .setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog tells its caller nothing; acceptance is known only through
                        // CommentsManager.
                        CommentsManager.getInstance(requireContext()).acceptTOS();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
