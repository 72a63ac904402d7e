package com.brilemex.child.plugin.autoscroll;

/**
 * A view with pages that turn by themselves: told when to start and when to stop turning them.
 */
public interface PageAutoChangeListener {

    void startChange();

    void stopChange();
}
