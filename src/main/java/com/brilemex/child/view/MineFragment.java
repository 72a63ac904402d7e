/*
 * Builds the user's profile screen inside its host activity and fills it from the server. init
 * looks up views in the activity's hierarchy, registers the avatar broadcast receiver and wires
 * the static buttons. onResume then calls initMineData, which is throttled by the shared
 * REFRESH_MIN_INTERVAL and lastRefreshTime and skipped once whenever isAutoRefresh is false.
 * initMineData calls getMineInfo, whose success feeds setMineData and initMineGallery. setMineData
 * binds profile fields and click handlers, and starts three requests whose counts (sys, msgs,
 * feeds) are summed into the tv_nofit badge. A delayed daily-sync call toggles the VIP label, and
 * onStop or hiding the fragment cancels pending MineBusiness requests.
 */
package com.brilemex.child.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.DoubleTabListActivity;
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.MyAudioVideoActivity;
import com.zennotra.kindergarten.MineCollectionActivity;
import com.zennotra.kindergarten.MineDownloadActivity;
import com.zennotra.kindergarten.MineForumActivity;
import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.activity.ParentCenterActivity;
import com.brilemex.child.activity.ScoreRewardActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.mine.MineInfoActivity;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.activity.setting.SettingActivity1;
import com.brilemex.child.activity2.GoodListActivity;
import com.brilemex.child.activity2.ShakeActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultKindergarten;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.RecentPlayActivity;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.brilemex.child.view.dialog.CustomDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a click listener in two ways: directly for the user header and the VIP label, and
 * through many anonymous listeners. It also implements the home page callback so the host can ask
 * it to redraw from the cached account after an account switch.
 */
public class MineFragment extends BaseFragment implements OnClickListener, HomepageActivity.MineFragmentCallBack {

    protected Button mineEditBtn;
    protected RelativeLayout mineUserLayout;
    protected LinearLayout threadsLayout;
    protected LinearLayout postsLayout;
    protected LinearLayout followingLayout;
    protected LinearLayout fansLayout;
    protected LinearLayout collectionLayout;
    protected LinearLayout praiseLayout;
    private ImageView imgAvatar;
    private TextView tvMineChild;
    private TextView tvMineThreads;
    private TextView tvMineReply;
    private TextView tvMineFollowing;
    private TextView tvMineFollower;
    private TextView tvCollection;
    private TextView tvPraise;
    private TextView tvMineName;
    private TextView mClassTv;
    private TextView mGenderTv;
    private TextView tvMineBio;
    private TextView tvLocation;
    private TextView tvMineLevel;
    private RelativeLayout layout_mine_zan;
    private RelativeLayout layout_mine_collect;
    private ImageView mine_setting_iv;
    private RelativeLayout layout_mine_wallet;
    private RelativeLayout re_mine_task;
    private RelativeLayout layout_mine_goods_list;
    private RelativeLayout layout_mine_activity;
    private RelativeLayout layout_mine_media_collection;
    private RelativeLayout layout_mine_media_download;
    private RelativeLayout myBBSRL;
    private RelativeLayout mediaParentRl;
    private RelativeLayout mediaShowRL;
    private RelativeLayout publishReplyRL;
    private RelativeLayout fansAttentionRL;
    private RelativeLayout audioVideoRL;
    private RelativeLayout collectionsPraiseRL;
    private RelativeLayout scoresExchangesRL;
    private RelativeLayout rewardsLotterysRL;
    private RelativeLayout inviteRl;
    private Context mContext;

    /**
     * Built from the forum host prefix; the profile avatar URL is compared with these two strings
     * to decide whether the user still has no uploaded avatar (hasAvatar).
     */
    private static final String AVATER_MALE = ConstantCode.BBS_API_HOST_PREFIX + "/uc_server/images/noavatar_small1.gif";
    private static final String AVATER_FEMALE = ConstantCode.BBS_API_HOST_PREFIX + "/uc_server/images/noavatar_small2.gif";

    private static final String TAG = "childedu.MineFragment";
    /**
     * Minimum gap in milliseconds between automatic profile refreshes. It starts at 180000 and
     * initMineData raises it to 300000 on each refresh it lets through. The avatar and edit clicks
     * set it to 0 so the next resume refetches. Because it is static, every instance of this
     * fragment shares the current value.
     */
    private static int REFRESH_MIN_INTERVAL = 3 * 60 * 1000;

    protected RelativeLayout galleryLayout;
    private LinearLayout layoutPicGroup;

    protected MineBusiness mineBusiness;
    private String numCollection;
    private String numPraise;
    private String numBlacklist;
    /**
     * True until the upload-avatar prompt has been shown once; showDialog clears it, so the prompt
     * appears at most once per fragment instance.
     */
    private boolean isFirstLoading = true;
    /**
     * Epoch millis of the last successful profile reply. It starts at 0, so the first initMineData
     * call always passes the throttle check.
     */
    private long lastRefreshTime = 0;
    /**
     * When false, the next onResume skips the refresh and sets this back to true, so exactly one
     * resume is skipped. onActivityResult with request code 54 and changeAccountByCache clear it.
     */
    private boolean isAutoRefresh = true;
    private RegInfo memberInfo;
    private TextView tipTv;
    private ImageView vipIv;
    private TextView vipTv;
    private AvatarAlertBroadcastReceiver registerReceiver;
    /**
     * Starts true; set false when the loaded avatar equals one of the two default avatar URLs, and
     * recomputed by the broadcast receiver.
     */
    private boolean hasAvatar = true;

    private RelativeLayout re_mine_dengji;
    private TextView tv_mine_dengji;

    @Override
    public void onDestroyView() {
        // Pairs with the registration done in init through initAvtarAlter; the receiver is
        // registered on the activity, so it must be removed here or it stays attached to the
        // activity after this view is gone.
        getActivity().unregisterReceiver(registerReceiver);
        super.onDestroyView();
    }

    /**
     * Registers the receiver for the "show_AvatarAlert" action on the host activity, not on the
     * fragment, and keeps the instance so onDestroyView can unregister it.
     */
    private void initAvtarAlter() {
        registerReceiver = new AvatarAlertBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("show_AvatarAlert");
        getActivity().registerReceiver(registerReceiver, filter);
    }


    /**
     * Shows a non-cancelable retry dialog, but only while the fragment is visible and its activity
     * is not finishing, so failures that arrive after the user has left produce no dialog.
     */
    private void showFailureDialog(boolean isNetWorkFirst) {
        if (isVisible() && !mActivity.isFinishing()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setMessage(mActivity.getString(R.string.get_msg_error));
            builder.setTitle("");
            builder.setPositiveButton("重新获取数据", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Retry always asks for network-first data, whatever value was passed in, and
                    // repeats the whole getMineInfo flow including the class-name lookup.
                    getMineInfo(true);
                }
            });
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CustomDialog dialog = builder.create();
            // Back-press cannot close the dialog, so the user must choose retry or cancel.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Creates MineBusiness lazily on first use. setMineData and initMineGallery later reuse that
     * same instance for their own requests, and onStop and onHiddenChanged cancel its pending
     * requests.
     */
    private void getMineInfo(boolean isNetWorkFirst) {
        if (mineBusiness == null) {
            mineBusiness = new MineBusiness(getActivity());
        }

        // Each of the five callbacks below dismisses this loading dialog, whether the request
        // succeeds or fails.
        showLoadingDialog(getString(R.string.loading));

        mineBusiness.getMineProfile(isNetWorkFirst, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                dismissLoadingDialog();
                try {
                    // Recorded before the reply is parsed, so even a reply without "inf" starts a
                    // new throttle window for initMineData.
                    lastRefreshTime = System.currentTimeMillis();
                    onRefreshComplete();
                    JSONObject inf = json.getJSONObject("inf");
                    // Stores the full reply, then binds only its "inf" object; if "inf" is
                    // missing, the JSONException skips saving, binding and the gallery.
                    Utilities.saveAccountInfo(getActivity(), json);
                    setMineData(inf);
                    // The gallery is fetched network-first after each successful profile load.
                    initMineGallery(true);
                    // Only on the first load is the avatar checked against the two default images;
                    // onHiddenChanged later uses the resulting hasAvatar to decide whether to
                    // prompt for an upload.
                    if (isFirstLoading) {
                        if (AVATER_MALE.equals(avatarUrl) || AVATER_FEMALE.equals(avatarUrl)) {
                            hasAvatar = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                // All four failure callbacks do the same thing: end the refresh, drop the loading
                // dialog and offer the retry dialog. onNetworkError also shows a short toast.
                onRefreshComplete();
                dismissLoadingDialog();
                showFailureDialog(isNetWorkFirst);
            }

            @Override
            public void onApiFailure(Context context) {
                onRefreshComplete();
                dismissLoadingDialog();
                showFailureDialog(isNetWorkFirst);
            }

            @Override
            public void onApiFailure(Context context, String msg) {
                onRefreshComplete();
                dismissLoadingDialog();
                showFailureDialog(isNetWorkFirst);
            }

            @Override
            public void onNetworkError(Context context) {
                onRefreshComplete();
                dismissLoadingDialog();
                showFailureDialog(isNetWorkFirst);
                Utilities.showShortToast(mActivity, "网络异常");
            }
        });

        // Started right after the profile request, without waiting for it, so the class name may
        // appear before or after the rest of the profile.
        getClassNameData(isNetWorkFirst);
    }

    /**
     * Entry point for a refresh from onResume. If less than REFRESH_MIN_INTERVAL has passed since
     * the last success, it only logs. For example, with 300000 and a resume 240000 ms after the
     * last success, nothing happens. Otherwise it widens the interval, clears stored preferences
     * and both image caches, reloads the profile and rebinds the header click handlers.
     */
    private void initMineData(boolean isNetWorkFirst) {
        if ((System.currentTimeMillis() - lastRefreshTime) < REFRESH_MIN_INTERVAL) {
            Log.i(TAG, "initMineData too fast");
        } else {

            // Raised before the request starts, so the next window is five minutes even if this
            // refresh fails.
            REFRESH_MIN_INTERVAL = 5 * 60 * 1000;
            // Cleared before the new request, so cached account data and images cannot be shown in
            // place of the fresh reply.
            Utilities.cleanSharedPreferences(getActivity());

            Utilities.imageLoader.clearDiskCache();
            Utilities.imageLoader.clearMemoryCache();

            // The fragment may already be detached when this runs; the listeners below are still
            // rebound in that case.
            if (getActivity() != null) {
                getMineInfo(isNetWorkFirst);
            }

            // Rebound on every refresh that passes the throttle. The four counters open
            // CommonListActivity with module codes 18, 19, 20 and 21; the double-tab screens in
            // setMineData pair the same codes with the titles 发表, 回复, 关注 and 粉丝.
            threadsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommonListActivity.class);
                    intent.putExtra("module_code", 18);

                    // The uid is read from account preferences at click time, not when the
                    // listener is created, so it reflects whatever account is stored when tapped.
                    String uid = Utilities.getStringFromAccountSharedPreferences(getActivity(),
                            "preferences_current_uid");
                    intent.putExtra("uid", uid);

                    startActivity(intent);
                }
            });

            postsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommonListActivity.class);
                    intent.putExtra("module_code", 19);
                    String uid = Utilities.getStringFromAccountSharedPreferences(getActivity(),
                            "preferences_current_uid");
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });

            followingLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommonListActivity.class);
                    intent.putExtra("module_code", 20);
                    String uid = Utilities.getStringFromAccountSharedPreferences(getActivity(),
                            "preferences_current_uid");
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });

            fansLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommonListActivity.class);
                    intent.putExtra("module_code", 21);
                    String uid = Utilities.getStringFromAccountSharedPreferences(getActivity(),
                            "preferences_current_uid");
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });

            // These two counters reuse goFav and goLike, which also re-enable auto refresh.
            collectionLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    goFav(v);
                }
            });

            praiseLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    goLike(v);
                }
            });
            mineEditBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button text decides the branch. checkDailySync sets it to
                    // R.string.open_at_once for non-VIP users, and if that text equals 马上开通 the
                    // tap opens the VIP page with the cached VipInfo instead of the profile
                    // editor.
                    if (mineEditBtn.getText().toString().trim().equals("马上开通")) {
                        Intent intent = new Intent(mContext, VipMemberActivity.class);
                        intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
                        mContext.startActivity(intent);
                    } else {
                        // Dropping the interval to 0 makes the first resume after editing bypass
                        // the throttle, so edits show at once.
                        REFRESH_MIN_INTERVAL = 0;
                        Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                        intent.putExtra("avatar_check", true);
                        intent.putExtra("roleid", roleid);
                        startActivity(intent);
                    }
                }

            });

            imgAvatar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same target as the edit branch: reports the tap, forces the next refresh and
                    // opens MineInfoActivity with the avatar check flag and the current roleid.
                    reportOperate(10006, 1, 0, 0);
                    REFRESH_MIN_INTERVAL = 0;
                    Intent i = new Intent(getActivity(), MineInfoActivity.class);
                    i.putExtra("avatar_check", true);
                    i.putExtra("roleid", roleid);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Uses the cached class name unless network-first data is requested or the cache is empty.
     * Otherwise it asks the seller-info API with the stored username and school user type, then
     * caches and shows the returned class name.
     */
    private void getClassNameData(boolean isNetWorkFirst) {
        String className = ApplicationHolder.getInstance().getACache().getAsString(
                "cache_key_class_name");
        // A network-first call skips a non-empty cached value.
        if (!Util.isNullOrNil(className) && !isNetWorkFirst) {
            mClassTv.setText(className);
        } else {
            String username = "";
            try {
                // On a parse failure or a missing key, the request still goes out with an empty
                // username.
                username = new JSONObject(Utilities.getAccountFromSharedPreferences(mActivity)).getString("username");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "fail in get username from sp");
            }

            // 请求网络解析并存储数据
            API.checkSellerInfo(5, "", username, Utilities.getUtypeInSchool(mActivity)
                    , new CallBack<ResultKindergarten>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {

                        }

                        @Override
                        public void success(ResultKindergarten t) {
                            Log.i(TAG, "checkSellerInfo success");
                            if (t != null && t.getData() != null) {
                                ResultKindergarten.Kindergarten k = t.getData();
                                if (!Util.isNullOrNil(k.getClass_name())) {
                                    // Only a non-empty class name is cached (with lifetime
                                    // argument 900) and shown; an empty one leaves the label and
                                    // cache unchanged.
                                    ApplicationHolder.getInstance().getACache().put(
                                            "cache_key_class_name", Util.nullAsNil(k.getClass_name()),
                                            900);
                                    mClassTv.setText(k.getClass_name());
                                }
                            } else {
                                Log.i(TAG, "checkSellerInfo success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "checkSellerInfo failure  " + e.getErrorMessage());
                        }

                        @Override
                        public void end() {

                        }
                    });
        }
    }

    /**
     * Binds one profile JSON object to the header and wires every menu row. The object is final
     * because the click handlers capture it and read "credits" from it when tapped. It ends by
     * starting the message, notification and friend-feed count requests.
     */
    private void setMineData(final JSONObject inf) {
        try {
            // avatar, praise, collection, nickname, bio, posts and credits are read with getString
            // or getInt, which throw when the key is absent. The outer catch then abandons
            // everything after that point, including the listeners and badge requests.
            avatarUrl = inf.getString("avatar");
            numPraise = inf.getString("praise");
            numCollection = inf.getString("collection");

            String childStatus = Utilities.getMemberChildStatus(inf);
            tvMineChild.setText(childStatus);

            //性别
            UserInfo currentUser = new UserInfo(inf);
            try {
                if (currentUser.getChildCount() != 0) {
                    if (mGenderTv != null) {
                        // Only the first child is used: gender "1" shows 男孩, any other value shows
                        // 女孩. With no children the label keeps its previous text.
                        mGenderTv.setText(Util.nullAsNil(currentUser.getChildGender(0).equals("1") ? "男孩" : "女孩"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String role = currentUser.getRollid();
            // Kept so MineInfoActivity can be opened with the user's role from the avatar, edit
            // button and upload prompt.
            roleid = role;

            // blacklist, threads, following, follower, collection and praise are optional: each
            // label is updated only when the key exists.
            if (inf.has("blacklist")) {
                numBlacklist = inf.getString("blacklist");
            }

            String nickname = inf.getString("nickname");
            // An empty or null nickname falls back to the username, which must then be present.
            if (!Util.isNullOrNil(nickname)) {
                tvMineName.setText(nickname);
            } else {
                tvMineName.setText(inf.getString("username"));
            }

            tvMineBio.setText(inf.getString("bio"));

            if (inf.has("threads")) {
                tvMineThreads.setText(inf.getString("threads"));
            }

            tvMineReply.setText(inf.getString("posts"));

            if (inf.has("following")) {
                tvMineFollowing.setText(inf.getString("following"));
            }
            if (inf.has("follower")) {
                tvMineFollower.setText(inf.getString("follower"));
            }

            if (inf.has("collection")) {
                tvCollection.setText(inf.getString("collection"));
            }

            if (inf.has("praise")) {
                tvPraise.setText(inf.getString("praise"));
            }

            // The same credit-derived level text goes to both level labels.
            tvMineLevel.setText(Utilities.getLevelFromCredit(inf.getInt("credits")));

            tv_mine_dengji.setText(Utilities.getLevelFromCredit(inf.getInt("credits")));
            re_mine_dengji.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ShakeActivity.class));
                }
            });
            // Credits are read from the captured profile when tapped. The bundle index 1 differs
            // from the task row, which passes 2 to the same ScoreRewardActivity.
            layout_mine_wallet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("credits", inf.getInt("credits"));
                        bundle.putInt("vip_info_show_index", 1);
                        com.brilemex.child.sdk.Util.go2Activity(getActivity(), ScoreRewardActivity.class, bundle, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // 家长中心音视频内容的子模块列表
            audioVideoRL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportOperate(10006, 4, 0, 0);
                    // Opens the download list rather than an audio/video screen, with the
                    // kindergarten flag off.
                    Intent intent = new Intent(mActivity, MineDownloadActivity.class);
                    intent.putExtra("is_from_kindergarten", false);
                    mActivity.startActivity(intent);
                }
            });
            // 家长中心多媒体展示的子模块列表
            mediaShowRL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportOperate(10006, 4, 0, 0);
                    Intent intent = new Intent(mActivity, MyMediaShowActivity.class);
                    intent.putExtra("is_from_kindergarten", false);
                    mActivity.startActivity(intent);
                }
            });

            // 家长中心微网站的子模块列表
            mediaParentRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ParentCenterActivity.class);
                    mActivity.startActivity(intent);
                }
            });
            myBBSRL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 自己的bbs活动
                    Intent intent = new Intent(mActivity, MineForumActivity.class);
                    // optInt gives 0 when credits is missing, whereas the score rows use getInt
                    // and skip navigation on a JSONException.
                    intent.putExtra("credits", inf.optInt("credits"));
                    mActivity.startActivity(intent);
                }
            });

            inviteRl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.openWebView(mContext, "邀好友得小教币", "http://www.app.example/api/invite/welcome/", true);
                }
            });
            // 自己的发表和回复
            publishReplyRL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportOperate(10006, 15, 0, 0);
                    // The double-tab screen receives a head title, two tab titles with their list
                    // module codes, and the current uid. Here the left tab is 发表 (code 18) and the
                    // right tab is 回复 (code 19).
                    Intent i = new Intent(mActivity, DoubleTabListActivity.class);
                    // 头部标题和头像标题右的标题
                    i.putExtra("intent_key_head_title", "发表和回复");
                    // 左标题，对应的左列表模块码
                    i.putExtra("intent_key_title1", "发表");
                    i.putExtra("intent_key_module_code1", 18);
                    // 右标题，对应的右列表模块码
                    i.putExtra("intent_key_title2", "回复");
                    i.putExtra("intent_key_module_code2", 19);
                    // 头部uid
                    String uid = Utilities.getStringFromAccountSharedPreferences(mActivity, "preferences_current_uid");
                    i.putExtra("uid", uid);
                    mActivity.startActivity(i);
                }
            });

            // 粉丝和关注
            fansAttentionRL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportOperate(10006, 16, 0, 0);
                    // Fans (code 21) are on the left and following (code 20) on the right, the
                    // opposite order to the codes' numbering.
                    Intent i = new Intent(mActivity, DoubleTabListActivity.class);
                    // 头部标题和头像标题右的标题
                    i.putExtra("intent_key_head_title", "粉丝和关注");
                    // 左标题，对应的左列表模块码
                    i.putExtra("intent_key_title1", "粉丝");
                    i.putExtra("intent_key_module_code1", 21);
                    // 右标题，对应的右列表模块码
                    i.putExtra("intent_key_title2", "关注");
                    i.putExtra("intent_key_module_code2", 20);
                    // 头部uid
                    String uid = Utilities.getStringFromAccountSharedPreferences(mActivity, "preferences_current_uid");
                    i.putExtra("uid", uid);
                    mActivity.startActivity(i);
                }
            });

            // 收藏和点赞
            collectionsPraiseRL.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportOperate(10006, 3, 0, 0);
                    // Codes 48 and 47 are the same ones goFav and goLike open directly, here
                    // combined in one two-tab screen.
                    Intent i = new Intent(mActivity, DoubleTabListActivity.class);
                    // 头部标题和头像标题右的标题
                    i.putExtra("intent_key_head_title", "收藏和点赞");
                    // 左标题，对应的左列表模块码
                    i.putExtra("intent_key_title1", "收藏");
                    i.putExtra("intent_key_module_code1", 48);
                    // 右标题，对应的右列表模块码
                    i.putExtra("intent_key_title2", "点赞");
                    i.putExtra("intent_key_module_code2", 47);
                    // 头部uid
                    String uid = Utilities.getStringFromAccountSharedPreferences(mActivity, "preferences_current_uid");
                    i.putExtra("uid", uid);
                    mActivity.startActivity(i);
                }
            });

            // 积分兑换
            scoresExchangesRL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportOperate(10006, 18, 0, 0);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("credits", inf.getInt("credits"));
                        com.brilemex.child.sdk.Util.go2Activity(getActivity(), ScoreRewardActivity.class, bundle, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // 积分抽奖
            rewardsLotterysRL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports both the exchange operation (18) and the lottery operation (19)
                    // before opening ScoreRewardActivity with credits as a plain intent extra.
                    reportOperate(10006, 18, 0, 0);
                    reportOperate(10006, 19, 0, 0);
                    try {
                        Intent intent = new Intent(getActivity(), ScoreRewardActivity.class);
                        intent.putExtra("credits", inf.getInt("credits"));
                        getActivity().startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // 积分商品
            layout_mine_goods_list.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        com.brilemex.child.sdk.Util.go2Activity(getActivity(), GoodListActivity.class, null, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // 我的收藏
            layout_mine_media_collection.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MineCollectionActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // 我的下载
            layout_mine_media_download.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MineDownloadActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // 我的活动
            layout_mine_activity.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        UIUtil.goToVoteActivity(getActivity(), v, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // 任务中心
            re_mine_task.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("credits", inf.getInt("credits"));
                        bundle.putInt("vip_info_show_index", 2);
                        com.brilemex.child.sdk.Util.go2Activity(getActivity(), ScoreRewardActivity.class, bundle, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


            try {
                // Loads the avatar, then the header background. A non-empty "bgimage" hides the
                // tip and loads the bitmap; an empty one shows the tip instead. A missing
                // "bgimage" key throws a JSONException that the outer catch handles, not this
                // NullPointerException catch.
                ImageLoader.getInstance().displayImage(
                            avatarUrl, imgAvatar, Utilities.getAvatarOptions(false));
                if(!Util.isNullOrNil(inf.getString("bgimage"))){
                    tipTv.setVisibility(View.GONE);
                    ImageLoader.getInstance().loadImage(inf.getString("bgimage"), Utilities.getOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // The view is looked up when loading completes; if the activity no
                            // longer has it, the bitmap is dropped.
                            ImageView iv = (ImageView) mActivity.findViewById(R.id.mine_top_bg_iv);
                            if (iv != null) {
                                iv.setImageBitmap(loadedImage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }else {
                    // The tip shows only while the user has no background image.
                    tipTv.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // 获取私信个数
            Log.e(TAG, "获取私信数----------------");
            // Three independent requests each update one of sys, msgs or feeds and then recompute
            // the badge from all three. The badge is therefore correct after whichever reply
            // arrives last, in any order.
            mineBusiness.getMineAlert(new DataResponseCallBack() {
                @Override
                public void onApiFailure(Context context) {
                    Log.e("childedu.DataResponseCallBack", "获取私信数 onApiFailure----------------");
                }

                @Override
                public void onServerError(Context context, JSONObject json) {
                    Log.e("childedu.DataResponseCallBack", "获取私信数 onServerError----------------");
                }

                @Override
                public void onNetworkError(Context context) {
                    Log.e("childedu.DataResponseCallBack", "获取私信数 onNetworkError----------------");
                }

                @Override
                public void onSuccess(JSONObject json) {
                    Log.e("childedu.DataResponseCallBack", "获取私信、系统通知数字- 成功---------------");
                    try {
                        JSONObject inf = json.getJSONObject("inf");

                        // Unlike the other two callbacks, this one does not null-check tv_nofit
                        // until after the sum, and writes only msgs.
                        msgs = inf.getString("msgs");
                        // checkAlertNum rejects null, empty and "0", so each count ends up as a
                        // non-empty string before parseInt.
                        if (!checkAlertNum(sys)) {
                            sys = "0";
                        }
                        if (!checkAlertNum(msgs)) {
                            msgs = "0";
                        }
                        if (!checkAlertNum(feeds)) {
                            feeds = "0";
                        }
                        Log.e("childedu.DataResponseCallBack", "获取通知数 汇总----------------");
                        // For example, sys "2", msgs "" and feeds "3" become 2 + 0 + 3 = 5, shown
                        // as "5". A total of 0 hides the badge.
                        nofiNum = Integer.parseInt(sys) + Integer.parseInt(msgs) + Integer.parseInt(feeds);
                        Log.e("childedu.DataResponseCallBack", "获取通知数 汇总" + nofiNum + "----------------");
                        if (tv_nofit != null) {
                            if (nofiNum > 0) {
                                String num=""+nofiNum;
                                tv_nofit.setText(num);
                                tv_nofit.setVisibility(View.VISIBLE);
                            } else {
                                tv_nofit.setVisibility(View.GONE);
                            }
                        }
                        Log.e("childedu.DataResponseCallBack", "获取通知数 汇总2" + nofiNum + "----------------");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onApiFailure(Context context, String msg) {
                    Log.e("childedu.DataResponseCallBack", "获取私信数 onApiFailure msg----------------");
                }
            });
            // 获取系统消息个数
            mineBusiness.newGetNotifyList(1, "xiaomi", "android12.0", new DataResponseCallBack() {

                @Override
                public void onSuccess(JSONObject json) {
                    try {
                        sys = String.valueOf(json.getInt("new"));
                        if (!checkAlertNum(sys)) {
                            sys = "0";
                        }
                        if (!checkAlertNum(msgs)) {
                            msgs = "0";
                        }
                        if (!checkAlertNum(feeds)) {
                            feeds = "0";
                        }
                        nofiNum = Integer.parseInt(sys) + Integer.parseInt(msgs) + Integer.parseInt(feeds);
                        if (nofiNum > 0) {
                            String num=""+nofiNum;
                            tv_nofit.setText(num);
                            tv_nofit.setVisibility(View.VISIBLE);
                        } else {
                            tv_nofit.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // 获取好友动态
            mineBusiness.getFriendFeed(new DataResponseCallBack() {
                @Override
                public void onApiFailure(Context context) {

                }

                @Override
                public void onServerError(Context context, JSONObject json) {

                }

                @Override
                public void onApiFailure(Context context, String msg) {

                }

                @Override
                public void onNetworkError(Context context) {

                }

                @Override
                public void onSuccess(JSONObject json) {

                    try {
                        JSONObject inf = json.getJSONObject("inf");
                        feeds = inf.getString("unread");
                        if (tv_nofit != null) {
                            if (!checkAlertNum(sys)) {
                                sys = "0";
                            }
                            if (!checkAlertNum(msgs)) {
                                msgs = "0";
                            }
                            if (!checkAlertNum(feeds)) {
                                feeds = "0";
                            }
                            nofiNum = Integer.parseInt(sys) + Integer.parseInt(msgs)
                                    + Integer.parseInt(feeds);
                            if (nofiNum > 0) {
                                String num=""+nofiNum;
                                tv_nofit.setText(num);
                                tv_nofit.setVisibility(View.VISIBLE);
                            } else {
                                tv_nofit.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (JSONException e1) {
            // Reached when any required profile key is missing; views already bound keep their new
            // values and the remaining ones keep their old values.
            e1.printStackTrace();
        }

    }//end of setMineData

    /**
     * Maps null or empty to "0" and returns any other string unchanged; for example, "" gives "0"
     * and "5" gives "5".
     */
    private String notNull(String s) {
        if (s == null) {
            s = "0";
        }
        if (s.length() == 0) {
            s = "0";
        }
        if (s.equals("")) {
            s = "0";
        }
        return s;
    }

    /**
     * Never assigned inside this class; while it is null, two of the three count callbacks skip
     * updating the badge.
     */
    public TextView tv_nofit;
    /**
     * Unread counts as strings, starting at "0" and normalized back to "0" whenever a reply leaves
     * them null or empty.
     */
    private String feeds = "0";
    private String sys = "0";
    private String msgs = "0";
    private String avatarUrl;
    /**
     * Last computed badge total, the sum of sys, msgs and feeds.
     */
    private int nofiNum = 0;
    /**
     * Null until a profile has been bound.
     */
    private String roleid = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Per the log, request code 54 is the return from a pop-up; it suppresses the automatic
        // refresh on the resume that follows.
        if (requestCode == 54) {
            isAutoRefresh = false;
            Log.e(TAG, "点击打开POP返回 不自动刷新");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Host callback for an account switch. It redraws from the stored account JSON instead of the
     * network, then reloads the gallery network-first.
     */
    @Override
    public void changeAccountByCache() {

        // Suppresses the network refresh on the next resume so the cached data just drawn is not
        // cleared straight away.
        isAutoRefresh = false;
        Log.i(TAG, "切换用户帐号 不从网络更新数据，先加载本地缓存");

        String jsonStr = Utilities.getAccountFromSharedPreferences(getActivity());
        try {
            // The stored string is bound as-is, so it must carry the profile keys at its top
            // level. A parse failure leaves the previous account's views in place.
            JSONObject json = new JSONObject(jsonStr);
            Log.e(TAG, "accountStr:" + jsonStr);
            setMineData(json);
            initMineGallery(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has an empty body; each completion path of getMineInfo calls it.
     */
    private void onRefreshComplete() {

    }

    /**
     * Refreshes through the throttled initMineData, unless a preceding step cleared isAutoRefresh,
     * and re-checks VIP status on every resume.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "mine fragment onResume");
        // A false flag consumes exactly one resume and is restored for the next one.
        if (isAutoRefresh) {
            initMineData(true);
        } else {
            isAutoRefresh = true;
        }
        // Called here and in init, so VIP status is re-checked each time the fragment resumes.
        checkDailySync("7");
        super.onResume();
    }

    /**
     * True only for a non-null, non-empty value other than "0"; for example, "3" gives true while
     * null, "" and "0" give false.
     */
    private boolean checkAlertNum(String num) {
        if (num != null && !"0".equals(num) && num.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Cancels outstanding profile, gallery and count requests so their callbacks do not touch
     * views after the fragment stops.
     */
    @Override
    public void onStop() {
        Log.e(TAG, "mine fragment onStop");
        if (mineBusiness != null) {
            mineBusiness.cancelRequests();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "mine fragment onDestroy");
        super.onDestroy();
    }

    /**
     * Hiding cancels pending requests. Showing again offers the upload prompt if the first load
     * found a default avatar and the prompt has not yet appeared.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (mineBusiness != null) {
                mineBusiness.cancelRequests();
            }
        } else {
            Log.e(TAG, "----onHiddenChanged ==false--------hasAvatar---" + hasAvatar);

            // Both checks are needed: hasAvatar reflects the current avatar, and isFirstLoading
            // limits the prompt to once.
            if (!hasAvatar) {
                if (isFirstLoading) {
                    showDialog();
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Offers an avatar upload using the same intent as the avatar tap. It does nothing while the
     * activity is finishing.
     */
    private void showDialog() {
        if (!mActivity.isFinishing()) {
            // Cleared before the dialog is built, so the prompt cannot appear twice even if
            // showDialog runs again.
            isFirstLoading = false;
            CustomDialogFragment mDialog = CustomDialogFragment.newInstance("上传头像可大大提高您的识别度，还能获得积分哦", "现在上传", "以后再说", new CustomDialogFragment.DialogClickListener() {
                @Override
                public void PositiveOnClick() {
                    reportOperate(10006, 1, 0, 0);
                    Intent i = new Intent(getActivity(), MineInfoActivity.class);
                    i.putExtra("avatar_check", true);
                    i.putExtra("roleid", roleid);
                    startActivity(i);
                }

                @Override
                public void NegativeOnClick() {

                }
            });
            mDialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Inner receiver for "show_AvatarAlert". It recomputes hasAvatar from the current avatarUrl,
     * so the next onHiddenChanged sees the latest state. Apart from that it only logs.
     */
    class AvatarAlertBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "------------收到广播------hasAvatar：" + hasAvatar + ",isFirstLoading:" + isFirstLoading);

            // A null avatarUrl matches neither default, so hasAvatar becomes true.
            if (AVATER_MALE.equals(avatarUrl) || AVATER_FEMALE.equals(avatarUrl)) {
                hasAvatar = false;
            } else {
                hasAvatar = true;
            }
            if (!hasAvatar) {
                if (isFirstLoading) {
                    Log.e(TAG, "当前的头像是什么：" + avatarUrl);
                }
            }
        }
    }


    /**
     * Opens the rank rule screen with the given credits value as the "credits" extra.
     */
    public void goRule(View v, int jifen) {
        Intent intent = new Intent(getActivity(), RankRuleActivity.class);
        intent.putExtra("credits", jifen);
        startActivity(intent);

    }

    /**
     * 跳转到收藏页面
     */
    public void goFav(View v) {
        // Re-enables auto refresh so returning from the list reloads the counts, subject to the
        // throttle.
        isAutoRefresh = true;
        Intent intent = new Intent(getActivity(), CommonListActivity.class);
        intent.putExtra("module_code", 48);
        startActivity(intent);
    }

    /**
     * 跳转到喜欢页面
     */
    public void goLike(View v) {
        isAutoRefresh = true;
        Intent intent = new Intent(getActivity(), CommonListActivity.class);
        intent.putExtra("module_code", 47);
        startActivity(intent);
    }

    /**
     * Every call in this class passes 10006 with timeCost 0 and type 0. The op is added or updated
     * in the app's report map before the report is sent, so a report goes out on each tap.
     */
    private void reportOperate(int functionType, int op, int timeCost, int type) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }

    /**
     * BaseFragment hook that runs the one-time setup. It registers the receiver, resolves views
     * and wires handlers that do not depend on profile data. Handlers that need the profile JSON
     * are wired later in setMineData and initMineData.
     */
    @Override
    public void init() {
        // Registered first so a broadcast sent while views are still being looked up is not
        // missed; onDestroyView removes it.
        initAvtarAlter();
        mContext = getActivity();
        memberInfo = Utilities.getMemberInfoFromSharedPreferences(getActivity());

        // Views are looked up through the activity, so these ids must exist in the activity's
        // current hierarchy; a missing one yields null and the later setOnClickListener calls
        // fail.
        mineUserLayout = (RelativeLayout) mActivity.findViewById(R.id.mine_user_rl);
        threadsLayout = (LinearLayout) mActivity.findViewById(R.id.layout_mine_threads);
        postsLayout = (LinearLayout) mActivity.findViewById(R.id.layout_mine_posts);
        followingLayout = (LinearLayout) mActivity.findViewById(R.id.layout_mine_following);
        fansLayout = (LinearLayout) mActivity.findViewById(R.id.layout_mine_fans);
        collectionLayout = (LinearLayout) mActivity.findViewById(R.id.layout_mine_collection);
        praiseLayout = (LinearLayout) mActivity.findViewById(R.id.layout_mine_praise);
        // 新版本个人中心的点赞和收藏按钮
        layout_mine_zan = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_zan);
        layout_mine_collect = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_collect);
        // 设置
        mine_setting_iv = (ImageView) mActivity.findViewById(R.id.mine_setting_iv);
        // 我的积分
        layout_mine_wallet = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_wallet);
        // 积分商品
        layout_mine_goods_list = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_goods_list);
        // 我的收藏
        layout_mine_media_collection = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_media_collection);
        layout_mine_media_download = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_media_download);
        // 我的活动
        layout_mine_activity = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_activity);
        re_mine_task = (RelativeLayout) mActivity.findViewById(R.id.re_mine_task);
        myBBSRL = (RelativeLayout) mActivity.findViewById(R.id.bbs_rl);
        publishReplyRL = (RelativeLayout) mActivity.findViewById(R.id.mine_publish_reply_rl);
        fansAttentionRL = (RelativeLayout) mActivity.findViewById(R.id.mine_fans_attentions_rl);
        collectionsPraiseRL = (RelativeLayout) mActivity.findViewById(R.id.mine_collections_praises_rl);
        scoresExchangesRL = (RelativeLayout) mActivity.findViewById(R.id.mine_scores_exchanges_rl);
        rewardsLotterysRL = (RelativeLayout) mActivity.findViewById(R.id.mine_rewards_lotterys_rl);
        audioVideoRL = (RelativeLayout) mActivity.findViewById(R.id.audio_video_rl);
        mediaShowRL = (RelativeLayout) mActivity.findViewById(R.id.mine_media_show_rl);
        mediaParentRl = (RelativeLayout) mActivity.findViewById(R.id.mine_media_parent_center);
        galleryLayout = (RelativeLayout) mActivity.findViewById(R.id.layout_mine_gallery);
        layoutPicGroup = (LinearLayout) mActivity.findViewById(R.id.layout_mine_gallery_group);
        tipTv = (TextView) mActivity.findViewById(R.id.mine_user_tip_tv);
        vipTv = (TextView) mActivity.findViewById(R.id.vip_mine_tv);
        vipIv = (ImageView) mActivity.findViewById(R.id.img_mine_vip_logo);
        // Handled by this class's onClick, which opens the background picker.
        mineUserLayout.setOnClickListener(this);
        // 点赞和收藏
        layout_mine_zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goLike(v);
            }
        });
        layout_mine_collect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goFav(v);
            }
        });
        // 设置
        mine_setting_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportOperate(10006, 8, 0, 0);
                isAutoRefresh = true;
                // Preferences and image caches are cleared before opening settings with request
                // code 55. As the header's picker (82), it is started on the activity, whose
                // onActivityResult closes the home page when settings sign out.
                Utilities.cleanSharedPreferences(mActivity);
                Utilities.imageLoader.clearDiskCache();
                Utilities.imageLoader.clearMemoryCache();
                mActivity.startActivityForResult(new Intent(getActivity(), SettingActivity1.class), 55);
            }
        });
        // Opens recently played media with the kindergarten flag off; the row is wired without
        // keeping a field reference.
        mActivity.findViewById(R.id.media_recent_play_rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportOperate(10006, 9, 0, 0);
                Intent intent = new Intent(mActivity, RecentPlayActivity.class);
                intent.putExtra("is_from_kindergarten", false);
                mActivity.startActivity(intent);
            }
        });
        imgAvatar = (ImageView) mActivity.findViewById(R.id.img_mine_avatar);
        tvMineChild = (TextView) mActivity.findViewById(R.id.tv_mine_child);
        mineEditBtn = (Button) mActivity.findViewById(R.id.btn_mine_edit);
        tvMineName = (TextView) mActivity.findViewById(R.id.mine_name_tv);
        mClassTv = (TextView) mActivity.findViewById(R.id.mine_user_class_tv);
        mGenderTv = (TextView) mActivity.findViewById(R.id.mine_user_gender_tv);
        tvMineThreads = (TextView) mActivity.findViewById(R.id.tv_mine_threads);
        tvMineReply = (TextView) mActivity.findViewById(R.id.tv_mine_reply);
        tvMineFollowing = (TextView) mActivity.findViewById(R.id.tv_mine_following);
        tvMineFollower = (TextView) mActivity.findViewById(R.id.tv_mine_fans);
        tvCollection = (TextView) mActivity.findViewById(R.id.tv_mine_collection);
        tvPraise = (TextView) mActivity.findViewById(R.id.tv_mine_praise);
        tvMineBio = (TextView) mActivity.findViewById(R.id.tv_mine_bio);
        tvMineLevel = (TextView) mActivity.findViewById(R.id.tv_mine_level);
        // 邀请好友
        inviteRl = (RelativeLayout) mActivity.findViewById(R.id.invite_rl);

        re_mine_dengji = (RelativeLayout) mActivity.findViewById(R.id.re_mine_dengji);
        tv_mine_dengji = (TextView) mActivity.findViewById(R.id.tv_mine_dengji);
        // Opens MyAudioVideoActivity; the audioVideoRL row bound in setMineData instead opens the
        // download list.
        mActivity.findViewById(R.id.mine_audio_video_rl).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportOperate(10006, 17, 0, 0);
                Intent intent = new Intent(getActivity(), MyAudioVideoActivity.class);
                startActivity(intent);
            }
        });
        // Runs at setup as well as on each resume, so the VIP label can fill before the first
        // profile load finishes.
        checkDailySync("7");
    }

    //个人会员
    private void checkDailySync(final String ops) {
        // Fetches the daily sync entries for the given ops code. An empty or null code returns
        // early without a request.
        if (Util.isNullOrNil(ops)) {
            return;
        }
        // The request starts 500 ms later on the main thread, so its callbacks can update the VIP
        // views directly.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                API.dailySyncCheck(ops, new CallBack<ResultDailySync>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(ResultDailySync t) {
                        // Only entries with op 7 are used; any other entries in the reply are
                        // skipped.
                        if (t != null && t.getData() != null && t.getData().size() > 0) {
                            for (int i = 0; i < t.getData().size(); i++) {
                                ResultDailySync.SyncData syncData = t.getData().get(i);
                                if (syncData != null) {
                                    if (syncData.getOp() == 7) {//会员信息
                                        if (syncData != null && syncData.getData() != null) {
                                            // The entry's data field is parsed with fastjson into
                                            // VipInfo and stored in ConstantInfo; the VIP page
                                            // launches in this class read it from there.
                                            ResultDailySync.SyncData.VipInfo data = JSON.parseObject(
                                                    syncData.getData(), new TypeReference<ResultDailySync.SyncData.VipInfo>() {
                                                    });
                                            ConstantInfo.getInstance().setmVipInfo(data);
                                            // For a VIP, the label shows the end day and days left
                                            // and opens the VIP page when tapped, the edit button
                                            // is hidden and the logo is shown. For a non-VIP, the
                                            // button is repurposed as an open-VIP button and the
                                            // logo is hidden.
                                            if (data.isVip()) {//是VIP
                                                vipTv.setVisibility(View.VISIBLE);
                                                vipTv.setText("VIP到期："
                                                        + Utilities.formatTimeStampUtilDay(data.getVip_end_time())
                                                        + ", 还剩" + Utilities.getDistanceDay(data.getVip_end_time())
                                                        + "天");
                                                mineEditBtn.setVisibility(View.GONE);
                                                vipTv.setOnClickListener(MineFragment.this);
                                                vipIv.setVisibility(View.VISIBLE);
                                            } else {//不是VIP
                                                vipTv.setVisibility(View.VISIBLE);
                                                vipTv.setText("您还不是VIP");
                                                mineEditBtn.setVisibility(View.VISIBLE);
                                                // Changing the text changes the edit button's
                                                // behaviour too, since its click handler branches on
                                                // the button text.
                                                mineEditBtn.setText(R.string.open_at_once);
                                                mineEditBtn.setBackgroundResource(R.drawable.shape_round_red_r);
                                                vipIv.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e("childedu.MineFragment", "dailySyncCheck failure");
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        }, 500L);
    }

    /**
     * Rebuilds the gallery strip from the user's attachments, showing at most three images. The
     * gallery row's click handler is attached only after a successful reply.
     */
    private void initMineGallery(boolean isNetworkFirst) {

        // Cleared before the request so repeated loads do not stack thumbnails, even if the
        // request then fails and leaves the strip empty.
        layoutPicGroup.removeAllViews();

        mineBusiness.getMineGallery(isNetworkFirst, new DataResponseCallBack() {
            @Override
            public void onApiFailure(Context context) {

            }

            @Override
            public void onServerError(Context context, JSONObject json) {

            }

            @Override
            public void onApiFailure(Context context, String msg) {

            }

            @Override
            public void onNetworkError(Context context) {

            }

            @Override
            public void onSuccess(JSONObject json) {
                // Until a reply succeeds, tapping the gallery row does nothing; afterwards it
                // opens list module 5.
                galleryLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reportOperate(10006, 21, 0, 0);
                        Intent intent = new Intent(getActivity(), CommonListActivity.class);
                        intent.putExtra("module_code", 5);
                        startActivity(intent);
                    }
                });

                try {
                    JSONArray inf = json.getJSONArray("inf");
                    String url;
                    LinearLayout layoutImg;
                    JSONObject obj;
                    JSONObject details;
                    ImageView img;
                    int imgIndex = 0;

                    int length = inf.length();
                    Log.e("childedu.DataResponseCallBack", "pic length--------" + length);
                    // For example, items flagged image, non-image, image, image, image add the
                    // first, third and fourth, then stop. Items without "isimage" count as
                    // non-images; a missing "details" or "attachment" ends the loop through the
                    // JSONException catch.
                    for (int i = 0; i < length; i++) {
                        obj = inf.getJSONObject(i);
                        details = obj.getJSONObject("details");
                        if (details.has("isimage")) {
                            if (details.getInt("isimage") == 1) {
                                imgIndex += 1;
                                url = details.getString("attachment");
                                try {
                                    layoutImg = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                                            R.layout.item_mine_gallery, null);
                                    img = (ImageView) layoutImg.findViewById(R.id.img_mine_gallery);
                                    layoutPicGroup.addView(layoutImg);
                                    Utilities.imageLoader.displayImage(url, img, Utilities
                                            .getOptions());
                                } catch (NullPointerException e) {
                                    Log.e("childedu.DataResponseCallBack", "" + e.getLocalizedMessage());
                                }
                            }
                        }
                        // Checked after every item, so the loop stops as soon as the third image
                        // is added.
                        if (imgIndex == 3) {
                            break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Layout that BaseFragment inflates for this fragment.
     */
    @Override
    public int getLayoutID() {
        return R.layout.fragment_mine;
    }

    /**
     * The header opens the picker in background-change mode with a count of 0 and a maximum of 1.
     * The VIP label opens the VIP page only when VipInfo has been cached.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mine_user_rl) {
            reportOperate(10006, 20, 0, 0);
            Intent intent = new Intent(mActivity, AlertButtonActivity.class);
            intent.putExtra("module_code", 3);
            int currentCount = 0;
            intent.putExtra("count", currentCount);

            intent.putExtra("max_count", 1);
            // 换背景
            intent.putExtra("is_change_background_image", true);

            // Started on the activity, so request code 82 returns to the activity's
            // onActivityResult, not to this fragment's.
            mActivity.startActivityForResult(intent, 82);
        } else if (v.getId() == R.id.vip_mine_tv) {
            // The VIP label is wired to this handler only in the VIP branch of checkDailySync.
            if (!Util.isNullOrNil(ConstantInfo.getInstance().getmVipInfo())) {
                Intent intent = new Intent(mContext, VipMemberActivity.class);
                intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Starts AlbumActivity with the same background-change extras and request code 82 as the
     * header click uses for AlertButtonActivity.
     */
    private void jump2AlbumActivity() {
        Intent intent = new Intent(mActivity, AlbumActivity.class);

        intent.putExtra("module_code", 3);

        int currentCount = 0;
        intent.putExtra("count", currentCount);

        intent.putExtra("max_count", 1);

        // 换背景
        intent.putExtra("is_change_background_image", true);
        mActivity.startActivityForResult(intent, 82);
    }

    /**
     * Shows a bitmap as the header background and hides the no-background tip, as the "bgimage"
     * load in setMineData does; the bitmap is dropped if the activity lacks the view.
     */
    public void setHeaderBg(Bitmap bm) {
        tipTv.setVisibility(View.GONE);
        ImageView iv = (ImageView) mActivity.findViewById(R.id.mine_top_bg_iv);
        if (iv != null) {
            iv.setImageBitmap(bm);
        }
    }
}//end of class MineFragment
