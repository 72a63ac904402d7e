/*
 * Shows a static registration guide screen: the base activity inflates the layout returned by
 * getContainerLayout, and onCreate only sets the header title afterward.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;

import com.brilemex.child.activity.NewBaseActivity;

public class MasterRegisterGuideActivity extends NewBaseActivity {

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_master_register_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.master_register_guide);
    }
}
