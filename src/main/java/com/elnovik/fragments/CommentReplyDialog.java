/*
 * The comment id and post data live only in fields set by newInstance, not in the arguments.
 * onCreate closes a dialog that has lost them. The send button checks again before asking
 * CommentsManager to validate the text against the item and post it as a reply.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elnovik.R;
import com.elnovik.social.CommentPostData;
import com.elnovik.social.CommentsManager;

/**
 * Writes a reply to one comment; the reply is posted under that comment.
 */
public class CommentReplyDialog extends DialogFragment {
    private long commentId;
    private CommentPostData postData;

    public static CommentReplyDialog newInstance(long commentId, CommentPostData postData) {
        CommentReplyDialog dialog = new CommentReplyDialog();
        dialog.commentId = commentId;
        dialog.postData = postData;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated without its data, the dialog has nothing to reply to.
        if (postData == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(requireContext());
        text.setHint(R.string.write_reply);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.action_reply)
                .setView(text)
                .setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommentsManager manager = CommentsManager.getInstance(requireContext());
                        String reply = text.getText().toString();
                        // Text that fails validation is dropped without a message, and the dialog
                        // still closes on the button press.
                        if (postData != null && manager.isValidComment(reply, postData.itemId)) {
                            // The reply goes under commentId, while postData names the item it
                            // belongs to.
                            manager.reply(reply, commentId, postData);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
