/*
 * Serves as a menu hub for the user's own forum area. Each tap opens another screen. The forum
 * home and the photo list open directly. Collections, posts and fans each open the same two-tab
 * list screen, set up with titles, module codes and the current account's uid read from account
 * preferences. The credits value received at launch is passed on unchanged to the score and
 * exchange screen.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.DoubleTabListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;

public class MineForumActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.MineForumActivity";
    private Context mContext;
    /**
     * Read once from the "credits" extra in onCreate, with 0 when it is absent. It is never
     * changed here, only forwarded.
     */
    private int mCredits;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_mine_forum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.mine_forum);
        mCredits = getIntent().getIntExtra("credits", 0);

        findViewById(R.id.mine_forum_ll).setOnClickListener(this);
        findViewById(R.id.mine_photo_tv).setOnClickListener(this);
        findViewById(R.id.mine_collection_and_praise_tv).setOnClickListener(this);
        findViewById(R.id.mine_post_and_reply_tv).setOnClickListener(this);
        findViewById(R.id.mine_fans_and_follow_tv).setOnClickListener(this);
        findViewById(R.id.mine_score_and_exchange_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        // The uid is read on every click, whichever button was tapped, but only the three two-tab
        // screens use it.
        String uid = Utilities.getStringFromAccountSharedPreferences(mContext, "preferences_current_uid");
        switch (v.getId()) {
            case R.id.mine_forum_ll://社区首页
                startActivity(new Intent(mContext, ForumActivity.class));
                break;

            case R.id.mine_photo_tv://我的相册
                intent = new Intent(mContext, CommonListActivity.class);
                intent.putExtra("module_code", 5);
                startActivity(intent);
                break;

            case R.id.mine_collection_and_praise_tv://收藏与赞
                // Same two-tab setup as the other list screens, but with module code 0 for the
                // second tab and is_show_single set to true, which the post and fans entries do
                // not send.
                intent = new Intent(mContext, DoubleTabListActivity.class);
                intent.putExtra("intent_key_head_title", getString(R.string.collection));
                intent.putExtra("intent_key_title1", getString(R.string.collection));
                intent.putExtra("intent_key_module_code1", 48);
                intent.putExtra("intent_key_title2", getString(R.string.praise));
                intent.putExtra("intent_key_module_code2", 0);
                intent.putExtra("uid", uid);
                intent.putExtra("is_show_single", true);
                startActivity(intent);
                break;

            case R.id.mine_post_and_reply_tv://发帖与回复
                intent = new Intent(mContext, DoubleTabListActivity.class);
                intent.putExtra("intent_key_head_title", getString(R.string.post_and_reply));
                intent.putExtra("intent_key_title1", getString(R.string.post));
                intent.putExtra("intent_key_module_code1", 18);
                intent.putExtra("intent_key_title2", getString(R.string.reply));
                intent.putExtra("intent_key_module_code2", 19);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;

            case R.id.mine_fans_and_follow_tv://粉丝与关注
                intent = new Intent(mContext, DoubleTabListActivity.class);
                intent.putExtra("intent_key_head_title", getString(R.string.fans_and_follow));
                intent.putExtra("intent_key_title1", getString(R.string.fans));
                intent.putExtra("intent_key_module_code1", 21);
                intent.putExtra("intent_key_title2", getString(R.string.follow));
                intent.putExtra("intent_key_module_code2", 20);
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;

            case R.id.mine_score_and_exchange_ll://积分与兑换
                // The credits go in a Bundle, not directly on an Intent, because Util.go2Activity
                // takes a Bundle.
                bundle = new Bundle();
                bundle.putInt("credits", mCredits);
                Util.go2Activity(mContext, ScoreRewardActivity.class, bundle, true);
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
