/*
 * Shows another member's profile. onCreate reads the "uid" extra and binds four views, then
 * getMemberInfo asks MineBusiness.getMemberProfile using that uid and the signed-in user's uid
 * from saved preferences. On success, inf's avatar, nickname, bio and credits are copied into the
 * views.
 */
package com.brilemex.child.activity.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;

import org.json.JSONObject;

/**
 * 其他会员的资料页：extra "uid" is the member shown; shows the avatar, nickname, bio and credits
 * that the member profile request (getMemberProfile) answers.
 */
public class OtherMemberActivity extends NewBaseActivity {

    private static final String TAG = "childedu.OtherMemberActivity";

    /**
     * Null when the extra is missing; it is passed to the request unchanged.
     */
    private String mUid;
    private ImageView mAvatarIv;
    private TextView mNicknameTv;
    private TextView mBioTv;
    private TextView mCreditsTv;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_other_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.mine_other_member_title);
        mUid = getIntent().getStringExtra("uid");
        mAvatarIv = (ImageView) findViewById(R.id.other_member_avatar_iv);
        mNicknameTv = (TextView) findViewById(R.id.other_member_nickname_tv);
        mBioTv = (TextView) findViewById(R.id.other_member_bio_tv);
        mCreditsTv = (TextView) findViewById(R.id.other_member_credits_tv);
        getMemberInfo();
    }

    private void getMemberInfo() {
        // The viewer's own uid comes from the member info saved in SharedPreferences and is sent
        // alongside the shown member's uid.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(this);
        new MineBusiness(this).getMemberProfile(mUid, regInfo.uid, true, false, new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                JSONObject inf = json.optJSONObject("inf");
                // Without "inf" the views keep their layout defaults and only a log line is
                // written.
                if (inf == null) {
                    Log.e(TAG, "no inf for uid %s", mUid);
                    return;
                }
                // optString gives "" for a missing field, so a view shows blank text rather than
                // failing.
                Utilities.imageLoader.displayImage(inf.optString("avatar"), mAvatarIv, Utilities.getAvatarOptions(true));
                mNicknameTv.setText(inf.optString("nickname"));
                mBioTv.setText(inf.optString("bio"));
                mCreditsTv.setText(inf.optString("credits"));
            }
        });
    }
}
