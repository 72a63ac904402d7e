package com.brilemex.child.helper;

/**
 * Told when a row's read state changes, e.g. flag "has_read" when a notice is opened.
 */
public interface UnreadHandler {

    void onClick(int position, String flag);
}
