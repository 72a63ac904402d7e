package com.brilemex.child.helper;

/**
 * Told when a praise (like) button of a list row is tapped.
 */
public interface PraiseHandler {

    /**
     * @param flag     the operation, "upvote" or "downvote"
     * @param likeId   the id of the praised item
     * @param position the row
     * @param refresh  whether the row is to be redrawn at once
     */
    void onPraiseListener(String flag, int likeId, int position, boolean refresh);
}
