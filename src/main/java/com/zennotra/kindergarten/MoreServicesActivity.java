/*
 * Provides a small launcher screen with three entries. One opens a sub-forum with a fixed forum
 * id, one opens the treasure screen, and one opens a library web page built from a host prefix
 * constant. The layout comes from getContainerLayout, which the base class uses.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.SubForumActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;

public class MoreServicesActivity extends NewBaseActivity implements View.OnClickListener {
    public static final String TAG = "childedu.MoreServicesActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.index_teacher_space_tv).setOnClickListener(this);
        findViewById(R.id.index_treasure_tv).setOnClickListener(this);
        findViewById(R.id.index_child_library_tv).setOnClickListener(this);
        setHeaderTitle(R.string.kindergarten_app_name);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.index_teacher_space_tv) {
            Intent i = new Intent(this,SubForumActivity.class);
            // The forum id is passed as the string "224", not as an int, so the receiving screen
            // must read it as a string extra.
            i.putExtra("fid","224");
            startActivity(i);
        } else if (v.getId() == R.id.index_treasure_tv) {// 宝贝发现
            Intent intent = new Intent (this, TreasureActivity.class);
            startActivity (intent);
        } else if (v.getId() == R.id.index_child_library_tv) {
            // The page URL is the SCHOOL_WEB_HOST_PREFIX constant plus a fixed path, shown under a
            // fixed title.
            UIUtil.openWebView(this,"幼儿园图书馆",ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/tool/others/contact_us_com.html");
        }
    }
    @Override
    public int getContainerLayout() {
        return R.layout.activity_more_services;
    }
}
