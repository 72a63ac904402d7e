/*
 * Shows the family-school communication layout under the school_more_services header title, with
 * no behaviour beyond its base activity.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;

import com.brilemex.child.activity.NewBaseActivity;

public class FamilySchoolCommuniActivity extends NewBaseActivity {

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_family_school_communicate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.school_more_services);
    }

}
