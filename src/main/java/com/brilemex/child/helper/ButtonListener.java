package com.brilemex.child.helper;

/**
 * The answer to a question dialog (see UIUtil.showQueryDialog).
 */
public interface ButtonListener {

    void onPositive();

    void onNegative();
}
