/*
 * Keeps one entry's comments in three views that must stay in step: the server tree, a lazily
 * built depth-first flat list, and an optional filtered copy without blocked authors and their
 * descendants. assureFlatten builds the flat list once and sets the parent links that filter, add
 * and remove rely on. Later changes go through add and remove, which edit the tree and both lists
 * together. All views hold the same Comment objects, and since Comment does not override equals,
 * contains, indexOf and removal match by identity.
 */
package com.elnovik.model;

import com.elnovik.social.CommentsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one post or poll (Gson): the server's tree, its flat depth-first form, and that
 * form less the comments the user filtered out (blocked authors, with their replies).
 */
public class SoapboxComments {
    public boolean success;
    public List<Comment> comments;
    private transient List<Comment> flat;
    private transient List<Comment> filtered;
    private transient int filteredCount;

    public void assureFlatten() {
        // Built only once; a tree changed by other means afterwards is not reflected here.
        if (flat == null) {
            flat = new ArrayList<>();
            if (comments != null) {
                for (Comment comment : comments) {
                    // Roots get a null parent so that ancestor walks stop at them.
                    comment.setParent(null);
                    flat.addAll(comment.flatten());
                }
            }
        }
    }

    public void filter(CommentsManager commentsManager, int commentType) {
        assureFlatten();
        filtered = new ArrayList<>();
        for (Comment comment : flat) {
            // Climbs from the comment through its parents until it meets a blocked author;
            // reaching null means none was blocked. Example: blocked A with reply B hides both,
            // giving a filtered count of 2.
            Comment hiddenAncestor = comment;
            while (hiddenAncestor != null && !commentsManager.isBlocked(hiddenAncestor.getAuthorNetworkID())) {
                hiddenAncestor = hiddenAncestor.getParent();
            }
            if (hiddenAncestor == null) {
                filtered.add(comment);
            }
        }
        filteredCount = flat.size() - filtered.size();
    }

    /** The flat list less the filtered comments; the whole flat list if filter was not run. */
    public List<Comment> getAllCommentsFiltered() {
        assureFlatten();
        return filtered != null ? filtered : flat;
    }

    public int getFilteredCount() {
        return filteredCount;
    }

    /**
     * Adds a new comment, as a reply when parent is set, and returns its index in the filtered
     * list: right after the parent's last reply, or at the end.
     */
    public int add(Comment comment, Comment parent) {
        List<Comment> list = getAllCommentsFiltered();
        // These defaults append at the end of both lists; they are used for top-level comments and
        // for parents that are not in the flat list.
        int flatIndex = flat.size();
        int index = list.size();
        if (parent != null && flat.contains(parent)) {
            // Measured before the new reply is attached: the parent plus all its current
            // descendants. A parent at flat index 3 with three descendants gives size 4 and
            // flatIndex 7, just past its thread.
            int threadSize = parent.flatten().size();
            flatIndex = flat.indexOf(parent) + threadSize;
            if (list.contains(parent)) {
                List<Comment> visibleThread = new ArrayList<>(parent.flatten());
                // Counts only the thread members still shown, so the filtered index skips hidden
                // replies. A hidden parent leaves the new comment at the end of the filtered list.
                visibleThread.retainAll(list);
                index = list.indexOf(parent) + visibleThread.size();
            }
            if (parent.replies == null) {
                parent.replies = new ArrayList<>();
            }
            parent.replies.add(comment);
            comment.setParent(parent);
        } else {
            if (comments == null) {
                comments = new ArrayList<>();
            }
            comments.add(comment);
        }
        flat.add(flatIndex, comment);
        if (filtered != null) {
            filtered.add(index, comment);
        }
        return index;
    }

    /** Removes a comment with its replies; returns how many were removed. */
    public int remove(Comment comment) {
        // Collected before unlinking, because once the comment leaves the tree a later rebuild
        // would no longer include it.
        List<Comment> gone = comment.flatten();
        if (comment.getParent() != null && comment.getParent().replies != null) {
            comment.getParent().replies.remove(comment);
        } else if (comments != null) {
            comments.remove(comment);
        }
        assureFlatten();
        flat.removeAll(gone);
        if (filtered != null) {
            filtered.removeAll(gone);
        }
        return gone.size();
    }

    public Comment find(long id) {
        assureFlatten();
        for (Comment comment : flat) {
            if (comment.getId() == id) {
                return comment;
            }
        }
        return null;
    }
}
