/*
 * Declares a screen that only shows the activity_import_from_pc layout inside the NewBaseActivity
 * container, with no added behaviour.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;

import com.brilemex.child.activity.NewBaseActivity;

public class ImportFromPCActivity extends NewBaseActivity {

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_import_from_pc;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
