/*
 * Presents four entries of the user's forum area and starts a screen for each tap. The post,
 * favorite and fans entries open the same two-tab list screen, differing only in the head title,
 * the two tab titles and each tab's module code, and each passes the current uid read from the
 * account preferences. The money entry opens the score reward screen with the credits received in
 * the starting intent and a vip_info_show_index of 1.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.activity.DoubleTabListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;

public class KindergartenMineForumActivity extends NewBaseActivity implements View.OnClickListener {

    private int credits;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_kindergarten_mine_forum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.mine_post_tv).setOnClickListener(this);
        findViewById(R.id.mine_fav_tv).setOnClickListener(this);
        findViewById(R.id.mine_fans_tv).setOnClickListener(this);
        findViewById(R.id.mine_money_tv).setOnClickListener(this);
        // Read once at creation; 0 when the starting intent has no credits extra, and passed on
        // unchanged by the money entry.
        credits = getIntent().getIntExtra("credits",0);
        setHeaderTitle(R.string.mine_kindergarten_mine_bbs);
    }

    @Override
    public void onClick(View v) {
        // Each tab is described by a title and module code pair under the keys ending in 1 and 2,
        // which the two-tab screen reads by these names.
        if (v.getId() == R.id.mine_post_tv) {
            Intent i = new Intent(this, DoubleTabListActivity.class);
            i.putExtra("intent_key_head_title","发表和回复");
            i.putExtra("intent_key_title1","发表");
            i.putExtra("intent_key_module_code1",18);
            i.putExtra("intent_key_title2","回复");
            i.putExtra("intent_key_module_code2",19);
            // The uid is read on every tap, so a changed account is picked up without recreating
            // this screen.
            String uid = Utilities.getStringFromAccountSharedPreferences(this,
                    "preferences_current_uid");
            i.putExtra("uid",uid);
            startActivity(i);
        } else if (v.getId() == R.id.mine_fav_tv) {
            Intent i = new Intent(this, DoubleTabListActivity.class);
            i.putExtra("intent_key_head_title","收藏和点赞");
            i.putExtra("intent_key_title1","收藏");
            i.putExtra("intent_key_module_code1",48);
            i.putExtra("intent_key_title2","点赞");
            i.putExtra("intent_key_module_code2",47);
            String uid = Utilities.getStringFromAccountSharedPreferences(this,
                    "preferences_current_uid");
            i.putExtra("uid",uid);
            startActivity(i);
        } else if (v.getId() == R.id.mine_fans_tv) {
            Intent i = new Intent(this, DoubleTabListActivity.class);
            i.putExtra("intent_key_head_title","粉丝和关注");
            i.putExtra("intent_key_title1","粉丝");
            i.putExtra("intent_key_module_code1",21);
            i.putExtra("intent_key_title2","关注");
            i.putExtra("intent_key_module_code2",20);
            String uid = Utilities.getStringFromAccountSharedPreferences(this,
                    "preferences_current_uid");
            i.putExtra("uid",uid);
            startActivity(i);
        } else if(v.getId() == R.id.mine_money_tv){

            // Any exception from building the bundle or starting the screen is printed and the tap
            // otherwise does nothing.
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("credits",credits);
                bundle.putInt("vip_info_show_index", 1);
                Util.go2Activity(this, ScoreRewardActivity.class,bundle,true);
            }catch(Exception e){
                e.printStackTrace();
            }


        }
    }
}
