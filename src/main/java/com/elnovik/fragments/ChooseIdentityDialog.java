/*
 * The identities travel in the fragment arguments as parcelables, so the list survives the dialog
 * being recreated. The dialog lists them by their toString text in list order. Tapping a row hands
 * that same LoginIdentity to CommentsManager.setIdentity, and the tap also closes the dialog.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elnovik.R;
import com.elnovik.model.LoginIdentity;
import com.elnovik.social.CommentsManager;

import java.util.ArrayList;

/**
 * Lets a user signed in with several identities pick the one to comment as.
 */
public class ChooseIdentityDialog extends DialogFragment {
    private static final String ARG_IDENTITIES = "identities";

    public static ChooseIdentityDialog newInstance(ArrayList<LoginIdentity> identities) {
        ChooseIdentityDialog dialog = new ChooseIdentityDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_IDENTITIES, identities);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<LoginIdentity> identities = requireArguments().getParcelableArrayList(ARG_IDENTITIES);
        // Index i in names matches index i in identities, which lets which pick the right
        // identity.
        CharSequence[] names = new CharSequence[identities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = identities.get(i).toString();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_identity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Going back or tapping outside sets no identity.
                        CommentsManager.getInstance(requireContext()).setIdentity(identities.get(which));
                    }
                })
                .create();
    }
}
