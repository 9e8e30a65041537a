/*
 * Models a comment tree as the server sends it and turns it into a depth-first list with parent
 * links. The links are set only by flatten and setParent, and getDepth counts them, so depth
 * reflects the last flatten or explicit link.
 */
package com.elnovik.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment with its replies, as the server sends it (Gson). The parent link is set when a
 * SoapboxComments is flattened and is not serialized.
 */
public class Comment {
    public long id;
    public String text;
    public String displayName;
    public String authorNetwork;
    public String authorNetworkID;
    public long time;
    public int upVotes;
    public int downVotes;
    /** 1 = up-voted by the current user, -1 = down-voted, 0 = not voted. */
    public int userVote;
    public List<Comment> replies;
    /**
     * Transient, so Gson neither reads nor writes it, which also keeps the parent-child cycle out
     * of serialization.
     */
    private transient Comment parent;

    public long getId() {
        return id;
    }

    public String getAuthorNetworkID() {
        return authorNetworkID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Comment getParent() {
        return parent;
    }

    public void setParent(Comment parent) {
        this.parent = parent;
    }

    public List<Comment> getReplies() {
        return replies;
    }

    /**
     * A top-level comment gives 0, its reply 1, a reply to that reply 2.
     */
    public int getDepth() {
        int depth = 0;
        for (Comment c = parent; c != null; c = c.parent) {
            depth++;
        }
        return depth;
    }

    /**
     * This comment followed by all of its replies, depth first, each reply linked to its parent.
     */
    public List<Comment> flatten() {
        // Pre-order walk: for A with replies B (itself replied to by C) and D, the result is [A,
        // B, C, D]. This comment's own parent link is left to the caller.
        List<Comment> flat = new ArrayList<>();
        flat.add(this);
        if (replies != null) {
            for (Comment reply : replies) {
                reply.parent = this;
                flat.addAll(reply.flatten());
            }
        }
        return flat;
    }
}
