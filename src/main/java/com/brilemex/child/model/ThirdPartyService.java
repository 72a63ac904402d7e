/*
 * Builds a plain-text share from a page's title, content and address and hands it to the system
 * chooser, whose title names the target platform. The optional ShareListener set through
 * setmListener learns only whether the chooser could be started. Picture and text shares take the
 * same path with an empty subject. Teacher recommendations skip the chooser and start
 * TeacherRecommendShareActivity with the page fields as extras. Each start adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android needs that flag to
 * start an activity from outside an activity's task.
 */
package com.brilemex.child.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.TeacherRecommendShareActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zennotra.kindergarten.ui.LoadingDialog;

/**
 * Sharing to the platforms (WeChat, moments, Weibo, QQ, QQ zone). The platforms' own SDKs are not
 * here, so a share goes through the phone's share sheet with the platform named in its title;
 * the listener hears whether the sheet opened. A teacher's recommendation opens the screen that
 * recommends the page to classes.
 */
public class ThirdPartyService {

    private static final String TAG = "childedu.ThirdPartyService";

    private final Context mContext;
    private ShowLockActivity.ShareListener mListener;
    private LoadingDialog mShareLoadingDlg;

    public ThirdPartyService(Context context) {
        mContext = context;
    }

    public void setmListener(ShowLockActivity.ShareListener listener) {
        mListener = listener;
    }

    /**
     * Platforms other than these five get an empty name, so the chooser title is just "分享到".
     */
    private static String platformName(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "朋友圈";
            case SINA:
                return "新浪微博";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            default:
                return "";
        }
    }

    /**
     * onSuccess means only that the chooser opened, not that the user finished sharing; backing
     * out of the chooser still counts as success here.
     */
    private void share(SHARE_MEDIA platform, String subject, String text) {
        Log.i(TAG, "share to %s: %s", platform, subject);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, Util.nullAsNil(subject));
        send.putExtra(Intent.EXTRA_TEXT, Util.nullAsNil(text));
        Intent chooser = Intent.createChooser(send, "分享到" + platformName(platform));
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(chooser);
            if (mListener != null) {
                mListener.onSuccess();
            }
        } catch (ActivityNotFoundException e) {
            // When the chooser cannot be started, the listener hears onError instead of onSuccess.
            Log.w(TAG, "nothing can share here");
            if (mListener != null) {
                mListener.onError();
            }
        }
    }

    /** A page: its title, text, address and picture. */
    public void shareInPlatform(SHARE_MEDIA platform, String title, String content, String url, String img) {
        // Parts are joined with newlines, each skipped when Util.isNullOrNil reports it; for
        // example, title "A", content "B" and url "U" give "A\nB\nU".
        StringBuilder text = new StringBuilder(Util.nullAsNil(title));
        if (!Util.isNullOrNil(content)) {
            text.append('\n').append(content);
        }
        if (!Util.isNullOrNil(url)) {
            text.append('\n').append(url);
        }
        share(platform, title, text.toString());
    }

    /** A picture by its address. */
    public void shareImageInPlatform(SHARE_MEDIA platform, String imageUrl) {
        // The address itself is the shared text; no image data is attached.
        share(platform, "", imageUrl);
    }

    public void shareTextInPlatform(SHARE_MEDIA platform, String text) {
        share(platform, "", text);
    }

    /**
     * A teacher recommends the page to classes of the school.
     */
    public void teacherRecommend(String title, String content, String url, String img) {
        Intent intent = new Intent(mContext, TeacherRecommendShareActivity.class);
        intent.putExtra("ShareTitle", Util.nullAsNil(title));
        intent.putExtra("ShareContent", Util.nullAsNil(content));
        intent.putExtra("ShareUrl", Util.nullAsNil(url));
        intent.putExtra("ShareImg", Util.nullAsNil(img));
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Dismisses the dialog only if it is showing, and always drops the reference, so a second call
     * does nothing.
     */
    public void dismissShareLoadingDlg() {
        if (mShareLoadingDlg != null && mShareLoadingDlg.isShowing()) {
            mShareLoadingDlg.dismiss();
        }
        mShareLoadingDlg = null;
    }
}
