package com.brilemex.child.helper;

/**
 * Told when the unread count of a home tab changes, so the tab's red dot can follow.
 */
public interface RedDotListener {

    void updateRedDot(int tabType, int unreadCount);
}
