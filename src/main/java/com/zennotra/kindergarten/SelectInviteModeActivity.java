/*
 * Lets the user choose how to send a class's invite code: through the address book, WeChat, QQ,
 * SMS, or a screen for importing from a PC. onCreate reads the class passed under "item" and shows
 * its code in three labels. It then builds one invitation text from the stored account and wires a
 * click handler to each row. The WeChat, QQ and SMS handlers share that text in mSmsContent and do
 * nothing while it is null. onResume and onActivityResult hand lifecycle events to the share
 * helpers created in onCreate.
 */
package com.zennotra.kindergarten;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.AddressBookListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.ThirdPartyService;
import com.brilemex.child.model.ThirdPartyShare;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectInviteModeActivity extends NewBaseActivity {
    private static final String TAG = "childedu.SelectInviteModeActivity";
    private Context mContext;
    private TextView mWeixinInviteTv;
    private TextView mQQInviteTv;
    private TextView mSmsInviteTv;
    private LinearLayout mAddressBookInviteLL;
    private LinearLayout mWeixinInviteLL;
    private LinearLayout mQQInviteLL;
    private LinearLayout mSmsInviteLL;
    private LinearLayout mWebpageInviteLL;
    /**
     * Comes from the launching intent. When it is null, no row gets a listener and the helper
     * objects stay null.
     */
    private ResultClass.SchoolClass mClassInfo;
    /**
     * Set once in onCreate and read by the WeChat, QQ and SMS handlers. It stays null if the
     * account JSON cannot be parsed or lacks a key.
     */
    private String mSmsContent;
    private ThirdPartyShare mThirdPartyShare;
    private ThirdPartyService mThirdPartyService;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_select_invite_mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.select_invite_mode);
        mContext = this;
        mClassInfo = (ResultClass.SchoolClass) getIntent().getSerializableExtra("item");
        mWeixinInviteTv = (TextView) findViewById(R.id.weixin_invite_tv);
        mQQInviteTv = (TextView) findViewById(R.id.qq_invite_tv);
        mSmsInviteTv = (TextView) findViewById(R.id.sms_invite_tv);
        mAddressBookInviteLL = (LinearLayout) findViewById(R.id.address_book_invite_ll);
        mWeixinInviteLL = (LinearLayout) findViewById(R.id.weixin_invite_ll);
        mQQInviteLL = (LinearLayout) findViewById(R.id.qq_invite_ll);
        mSmsInviteLL = (LinearLayout) findViewById(R.id.sms_invite_ll);
        mWebpageInviteLL = (LinearLayout) findViewById(R.id.webpage_invite_ll);
        // Everything below depends on the class, so with no class the screen only shows its layout
        // and title.
        if (mClassInfo != null) {
            mWeixinInviteTv.setText(mContext.getResources().getString(R.string.please_fill_kindergarten_invite_code) + mClassInfo.getInvite_code());
            mQQInviteTv.setText(mContext.getResources().getString(R.string.please_fill_kindergarten_invite_code) + mClassInfo.getInvite_code());
            mSmsInviteTv.setText(mContext.getResources().getString(R.string.please_fill_kindergarten_invite_code) + mClassInfo.getInvite_code());
            mThirdPartyShare = new ThirdPartyShare(mContext);
            mThirdPartyService = new ThirdPartyService(mContext);
            // Set to null before the try so that any failure inside it leaves the handlers' null
            // check in force.
            mSmsContent = null;

            try {
                // getString throws JSONException when "username" or "nickname" is missing. Only an
                // empty or null nickname falls back to the username.
                JSONObject accountJson = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
                String username = accountJson.getString("username");
                String nickname = accountJson.getString("nickname");
                if (Util.isNullOrNil(nickname)) {
                    nickname = username;
                }

                // The format arguments are a link, the invite code turned into a string by the ""
                // + concatenation, and the display name, in that order.
                mSmsContent = String.format(getString(R.string.recommend_invite_code_language), "http://dwz.cn/4bYa9S",  "" + mClassInfo.getInvite_code(), nickname);
            } catch (ActivityNotFoundException e) {
                Utilities.showShortToast(mContext, R.string.no_permission_use_sms);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAddressBookInviteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is kept per account. The dialog appears until the user accepts
                    // once, because onPositive stores true. Cancelling leaves the flag unset, so
                    // the dialog shows again on the next tap.
                    if (!Utilities.getBooleanFromAccountSharedPreferences(mContext, "preference_address_book_permission_is_allow")) {
                        UIUtil.showQueryDialog(mContext, R.string.address_book_permission_tip, new ButtonListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent(mContext, AddressBookListActivity.class);
                                // The code is passed as a string under "code", the same as in the
                                // branch that skips the dialog.
                                intent.putExtra("code", "" + mClassInfo.getInvite_code());
                                mContext.startActivity(intent);
                                Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_address_book_permission_is_allow", true);
                            }

                            @Override
                            public void onNegative() {
                                Utilities.showShortToast(mContext, R.string.cancel);
                            }
                        });
                    } else {
                        Intent intent = new Intent(mContext, AddressBookListActivity.class);
                        intent.putExtra("code", "" + mClassInfo.getInvite_code());
                        mContext.startActivity(intent);
                    }
                }
            });

            mWeixinInviteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSmsContent != null) {
                        // The service is the same instance whose loading dialog onResume dismisses
                        // when the user comes back to this screen.
                        mThirdPartyService.shareTextInPlatform(SHARE_MEDIA.WEIXIN, mSmsContent);
                    }
                }
            });

            mQQInviteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSmsContent != null) {
                        // Goes through a direct intent to the QQ app instead of the share service
                        // used for WeChat.
                        shareToQQ(mSmsContent);
                    }
                }
            });

            mSmsInviteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSmsContent != null) {
                        // "smsto:" with no number opens the SMS composer with no recipient. The
                        // "sms_body" extra fills in the message text.
                        Uri smsToUri = Uri.parse("smsto:");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", mSmsContent);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Utilities.showShortToast(mContext, R.string.no_permission_use_sms);
                        }
                    }
                }
            });

            mWebpageInviteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the share rows, this one does not need mSmsContent, so it works even
                    // when the invitation text could not be built.
                    Intent intent = new Intent(mContext, ImportFromPCActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /** 跳转至QQ */
    private void shareToQQ(String content){

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");


        // setClassName names one activity inside the package, so the intent goes to that activity
        // alone rather than to a chooser.
        sendIntent.setPackage("com.tencent.mobileqq");
        sendIntent.setClassName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
        try {
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.showShortToast(this, "未安装QQ，或QQ版本过低！");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null when no class was passed, because onCreate creates the service only inside its
        // class check.
        if (mThirdPartyService != null) {
            mThirdPartyService.dismissShareLoadingDlg();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result on to UMShareAPI so the share flows it started can finish their
        // callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        /** 友盟 **/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
