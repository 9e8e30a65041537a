/*
 * The entry rides in the fragment arguments, and the host activity must implement
 * SoapboxActionListener or the cast throws. SoapboxManager decides which rows of the inflated
 * sheet show for this entry and wires them to a wrapper listener. The wrapper forwards every
 * action to the activity. Edit, delete, report and block close the sheet first; the other actions
 * leave it open.
 */
package com.elnovik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.SoapboxManager;
import com.elnovik.viewadapters.v2.SoapboxActionListener;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The entry's actions (report, edit, delete, block the author), as the owner or another user may
 * take them; a choice goes to the screen and closes the sheet.
 */
public class SoapboxBottomSheetFragment extends BottomSheetDialogFragment {
    public static final String TAG = "SoapboxBottomSheet";
    private static final String ARG_ENTRY = "entry";

    public static SoapboxBottomSheetFragment newInstance(SoapboxEntry entry) {
        SoapboxBottomSheetFragment fragment = new SoapboxBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ENTRY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the sheet's dialog receives the returned view.
        LinearLayout sheet = (LinearLayout) inflater.inflate(R.layout.soapbox_bottom_sheet, container, false);
        SoapboxEntry entry = requireArguments().getParcelable(ARG_ENTRY);
        final SoapboxActionListener screen = (SoapboxActionListener) requireActivity();
        // Row visibility comes entirely from the manager, so this fragment never checks who owns
        // the entry.
        SoapboxManager.getInstance(requireContext()).updateBottomSheetVisibilities(sheet, entry, new SoapboxActionListener() {
            @Override
            public void onSoapboxEntryPressed(SoapboxEntry e) {
                // Pressing the entry itself passes through and leaves the sheet open.
                screen.onSoapboxEntryPressed(e);
            }

            @Override
            public void onPollOptionPressed(SoapboxEntry e, String option) {
                screen.onPollOptionPressed(e, option);
            }

            @Override
            public void onSoapboxEntryVotePressed(SoapboxEntry e, boolean isUpVote) {
                // isUpVote is passed on unchanged, and the sheet stays open after a vote.
                screen.onSoapboxEntryVotePressed(e, isUpVote);
            }

            @Override
            public void onSoapboxEntryActionExpand(SoapboxEntry e) {
                screen.onSoapboxEntryActionExpand(e);
            }

            @Override
            public void onEntryBlockPressed(SoapboxEntry e) {
                // The sheet is closed before forwarding, so it is gone whatever the handler does
                // next.
                dismiss();
                screen.onEntryBlockPressed(e);
            }

            @Override
            public void onEntryDeletePressed(SoapboxEntry e) {
                dismiss();
                screen.onEntryDeletePressed(e);
            }

            @Override
            public void onEntryReportPressed(SoapboxEntry e) {
                dismiss();
                screen.onEntryReportPressed(e);
            }

            @Override
            public void onCommentsPressed(SoapboxEntry e) {
                screen.onCommentsPressed(e);
            }

            @Override
            public void onEntryEditPressed(SoapboxEntry e) {
                dismiss();
                screen.onEntryEditPressed(e);
            }
        });
        return sheet;
    }
}
