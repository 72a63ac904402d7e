/*
 * Callback contract for reporting a checked total and the checked course ids.
 */
package com.brilemex.child.api.callback;

import java.util.List;

public interface CheckboxHandler {
    public void onReceivedSum(int n);
    public void onReceivedCheckedInfo( List<Integer> courseId);
}
