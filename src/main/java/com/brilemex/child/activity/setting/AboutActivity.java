/*
 * Shows the about screen: a fixed title and the installed version name read through
 * Utilities.getVersionName.
 */
package com.brilemex.child.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;
import com.zennotra.kindergarten.R;

/**
 * 关于我们：the app's name and the version installed.
 */
public class AboutActivity extends NewBaseActivity {

    private static final String TAG = "childedu.AboutActivity";

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.mine_about_title);
        TextView versionTv = (TextView) findViewById(R.id.about_version_tv);
        // The version name gets a "v" prefix; for example "2.1.0" is shown as "v2.1.0".
        versionTv.setText("v" + Utilities.getVersionName(this));
    }
}
