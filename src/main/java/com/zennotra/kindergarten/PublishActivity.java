/*
 * Presents the user's own publishing categories, and each tap opens a list screen with
 * is_self_publish set. The six class-related categories need permission info for users whose
 * school utype is not 1. For them, getPermissionInfo serves it from the cache or fetches and
 * caches it, and only then runs the callback that opens the screen. The role id in that same cache
 * then chooses a tabbed or a plain screen, so the fetch must fill the cache before
 * isManagerIdentity reads it. The five media-show buttons skip permissions and open the media tab
 * screen with a fixed type id.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.api.callback.ICallBack;

import net.tsz.afinal.http.AjaxParams;

public class PublishActivity extends NewBaseActivity implements View.OnClickListener {

    /**
     * Prefix for every log line written by getPermissionInfo.
     */
    private static final String TAG = "childedu.PublishActivity";

    /**
     * Assigned in initView. Every jump method and the toast use it, so clicks must not arrive
     * before onCreate has run.
     */
    private Context mContext;


    @Override
    public int getContainerLayout() {
        return R.layout.activity_publish;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views, so it runs after super.onCreate.
        initView();
    }

    private void initView() {
        mContext = this;
        // All twelve buttons share this activity as listener, and onClick tells them apart by id.
        findViewById(R.id.mine_kindergarten_class_msg_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_teacher_recommend_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_homework_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_share_files_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_second_classrooms_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_works_of_child_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_class_album_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_video_show_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_story_show_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_works_show_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_mengbao_show_tv).setOnClickListener(this);
        findViewById(R.id.mine_kindergarten_dubbing_show_tv).setOnClickListener(this);

        // The header title is set after the listeners, once the views are found.
        setHeaderTitle(R.string.publish_mine);
    }


    @Override
    public void onClick(View v) {
        // Types 1, 3 and 5 are the same codes the home adapter uses for notice, recommend and
        // task.
        if (v.getId() == R.id.mine_kindergarten_class_msg_tv) {
            if (Utilities.getUtypeInSchool(mContext) != 1) {
                // false means a cached copy is enough. true shows a loading dialog, and
                // getPermissionInfo also runs the callback only when this is true.
                getPermissionInfo(false, true, new ICallBack() {
                    @Override
                    public void operate() {
                        jumpClassNoticeOrTaskActivity(false, 1, getString(R.string.publish_class_msg));
                    }
                });

            }
            else {
                jumpClassNoticeOrTaskActivity(true, 1, getString(R.string.publish_class_msg));
            }
        }
        else if (v.getId() == R.id.mine_kindergarten_teacher_recommend_tv){
            if (Utilities.getUtypeInSchool(mContext) != 1) {
                getPermissionInfo(false, true, new ICallBack() {
                    @Override
                    public void operate() {
                        jumpClassNoticeOrTaskActivity(false, 3, getString(R.string.publish_teacher_recommend));
                    }
                });

            }
            else {
                jumpClassNoticeOrTaskActivity(true, 3, getString(R.string.publish_teacher_recommend));
            }
        }
        else if (v.getId() == R.id.mine_kindergarten_homework_tv){
            if (Utilities.getUtypeInSchool(mContext) != 1) {
                getPermissionInfo(false, true, new ICallBack() {
                    @Override
                    public void operate() {
                        jumpClassNoticeOrTaskActivity(false, 5, getString(R.string.publish_homework));
                    }
                });

            }
            else {
                jumpClassNoticeOrTaskActivity(true, 5, getString(R.string.publish_homework));
            }
        }
        else if (v.getId() == R.id.mine_kindergarten_second_classrooms_tv){
            if (Utilities.getUtypeInSchool(mContext) != 1) {
                getPermissionInfo(false, true, new ICallBack() {
                    @Override
                    public void operate() {
                        jumpSecondClassroomActivity(false);
                    }
                });

            }
            else {
                jumpSecondClassroomActivity(true);
            }
        }
        else if (v.getId() == R.id.mine_kindergarten_works_of_child_tv){
            if (Utilities.getUtypeInSchool(mContext) != 1) {
                getPermissionInfo(false, true, new ICallBack() {
                    @Override
                    public void operate() {
                        jumpKidWorksActivity(false);
                    }
                });
            }
            else {
                jumpKidWorksActivity(true);
            }
        }
        else if (v.getId() == R.id.mine_kindergarten_class_album_tv){
            if (Utilities.getUtypeInSchool(mContext) != 1) {
                getPermissionInfo(false, true, new ICallBack() {
                    @Override
                    public void operate() {
                        jumpClassAlbumActivity(false);
                    }
                });
            }
            else {
                jumpClassAlbumActivity(true);
            }
        }
        //视频秀
        else if (v.getId() == R.id.mine_kindergarten_video_show_tv){
            Intent intent = new Intent(this, MediaShowTabActivity.class);
            // Each media button differs only in this type id (1, 2, 3, 4 or 33) and its title.
            intent.putExtra("key_typeid", 1);
            intent.putExtra("title", getResources().getString(R.string.video_show));
            intent.putExtra("is_self_publish", true);
            startActivity(intent);
        }
        //故事秀
        else if (v.getId() == R.id.mine_kindergarten_story_show_tv){
            Intent intent = new Intent(this, MediaShowTabActivity.class);
            intent.putExtra("key_typeid", 2);
            intent.putExtra("title", getResources().getString(R.string.story_show));
            intent.putExtra("is_self_publish", true);
            startActivity(intent);
        }
        //作品秀
        else if (v.getId() == R.id.mine_kindergarten_works_show_tv){
            Intent intent = new Intent(this, MediaShowTabActivity.class);
            intent.putExtra("key_typeid", 3);
            intent.putExtra("title", getResources().getString(R.string.works_show));
            intent.putExtra("is_self_publish", true);
            startActivity(intent);
        }
        //萌宝秀
        else if (v.getId() == R.id.mine_kindergarten_mengbao_show_tv){
            Intent intent = new Intent(this, MediaShowTabActivity.class);
            intent.putExtra("key_typeid", 4);
            intent.putExtra("title", getResources().getString(R.string.mengbao_show));
            intent.putExtra("is_self_publish", true);
            startActivity(intent);
        }
        //配音秀
        else if (v.getId() == R.id.mine_kindergarten_dubbing_show_tv){
            Intent intent = new Intent(this, MediaShowTabActivity.class);
            // This button uses type 33 with the draw_books_story_show title, not a consecutive id.
            intent.putExtra("key_typeid", 33);
            intent.putExtra("title", getResources().getString(R.string.draw_books_story_show));
            intent.putExtra("is_self_publish", true);
            startActivity(intent);
        }
    }


    /**
     * Same routing as in the home adapter, plus is_self_publish on every intent. A null or empty
     * name opens nothing.
     */
    private void jumpClassNoticeOrTaskActivity(boolean isFamilyIndentiry, int msgType, String msgTypeName) {
        if (!Util.isNullOrNil(msgTypeName)) {
            if (isFamilyIndentiry) {
                Intent i = new Intent(mContext, ClassNoticeOrTaskActivity.class);
                i.putExtra("title", msgTypeName);
                i.putExtra("msg_type", msgType);
                i.putExtra("is_self_publish", true);
                mContext.startActivity(i);
            }
            else {
                if (isManagerIdentity()) {
                    Intent intent = new Intent(mContext, ClassNoticeOrTaskTabActivity.class);
                    intent.putExtra("msg_type", msgType);
                    intent.putExtra("title", msgTypeName);
                    intent.putExtra("is_self_publish", true);
                    mContext.startActivity(intent);
                }
                else {
                    Intent i = new Intent(mContext, ClassNoticeOrTaskActivity.class);
                    i.putExtra("title", msgTypeName);
                    i.putExtra("msg_type", msgType);
                    i.putExtra("is_self_publish", true);
                    mContext.startActivity(i);
                }
            }
        }
    }


    /**
     * 班级圈
     */
    private void jumpSecondClassroomActivity(boolean isFamilyIndentiry) {
        // The tabbed screen is used only when the flag is false and the cached role is 1 or 2.
        // Every other case gets the plain screen, always with type 8.
        if (!isFamilyIndentiry && isManagerIdentity()){
            Intent intent = new Intent(mContext, ClassShareMsgTabActivity.class);
            intent.putExtra("msg_type", 8);
            intent.putExtra("title", mContext.getString(R.string.class_circle));
            intent.putExtra("is_self_publish", true);
            mContext.startActivity(intent);
        }
        else {
            Intent intent = new Intent(mContext, ClassShareMsgActivity.class);
            intent.putExtra("msg_type", 8);
            intent.putExtra("title", mContext.getString(R.string.class_circle));
            intent.putExtra("is_self_publish", true);
            mContext.startActivity(intent);
        }
    }


    /**
     * 幼儿作品
     */
    private void jumpKidWorksActivity(boolean isFamilyIndentiry) {
        if (!isFamilyIndentiry && isManagerIdentity()){
            Intent intent = new Intent(mContext, ClassAlbumListTabActivity.class);
            // Album type 2 marks child works. The class album branch below passes 1 to the same
            // two screens.
            intent.putExtra("key_album_type", 2);
            intent.putExtra("title", mContext.getString(R.string.publish_works_of_child));
            intent.putExtra("is_self_publish", true);
            mContext.startActivity(intent);
        }
        else {
            Intent intent = new Intent(mContext, ClassAlbumListActivity.class);
            intent.putExtra("key_album_type", 2);
            intent.putExtra("title", mContext.getString(R.string.publish_works_of_child));
            intent.putExtra("is_self_publish", true);
            mContext.startActivity(intent);
        }
    }


    /**
     * 班级相册
     */
    private void jumpClassAlbumActivity(boolean isFamilyIndentiry) {
        if (!isFamilyIndentiry && isManagerIdentity()){
            Intent intent = new Intent(mContext, ClassAlbumListTabActivity.class);
            intent.putExtra("key_album_type", 1);
            intent.putExtra("title", mContext.getString(R.string.publish_class_album));
            intent.putExtra("is_self_publish", true);
            mContext.startActivity(intent);
        }
        else {
            Intent intent = new Intent(mContext, ClassAlbumListActivity.class);
            intent.putExtra("key_album_type", 1);
            intent.putExtra("title", mContext.getString(R.string.publish_class_album));
            intent.putExtra("is_self_publish", true);
            mContext.startActivity(intent);
        }
    }


    /**
     * Reads the same cache key that getPermissionInfo fills. A read error, a missing entry or
     * missing data gives false, and only role ids 1 and 2 return true.
     */
    private boolean isManagerIdentity() {
        boolean isManager = false;
        ResultPermissionInfo cacheData = null;
        try {
            cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache().
                    getAsObject("cache_key_permissions_info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cacheData != null && cacheData.getData() != null) {
            int roleId = cacheData.getData().getRole_id();
            if (roleId == 1 || roleId == 2) {
                isManager = true;
            }
        }
        return isManager;
    }

    /**
     * Makes sure permission info is cached, then runs the callback. The callback runs only when
     * showLoadingDlg is true and the info was either cached or fetched with data.
     */
    private void getPermissionInfo(boolean isRefreshData, final boolean showLoadingDlg, final ICallBack callback) {
        // For utype 1 the whole method does nothing, including not running the callback. Callers
        // route utype 1 elsewhere before calling it.
        if (Utilities.getUtypeInSchool(mContext) != 1) {
            ResultPermissionInfo cacheData = null;
            try {
                cacheData = (ResultPermissionInfo) ApplicationHolder.getInstance().getACache()
                        .getAsObject("cache_key_permissions_info");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fetches when a refresh is forced, when nothing is cached, or when the cached object
            // lacks data. Otherwise the cached copy is used.
            if (isRefreshData || cacheData == null || cacheData.getData() == null) {
                Log.i(TAG, "getPermissionInfo from net");
                if (showLoadingDlg) {
                    showCancelableLoadingProgress();
                }
                // The request is made for the current utype.
                API.getPermissionInfo(Utilities.getUtypeInSchool(mContext),
                        new CallBack<ResultPermissionInfo>() {
                            @Override
                            public void prepare(String absoluteUrl, AjaxParams ajaxParams) {

                            }

                            @Override
                            public void success(ResultPermissionInfo t) {
                                // Only a response with data is cached, under the shared key with a
                                // lifetime argument of 900. A response without data is only
                                // logged, and the screen does not open.
                                if (t != null && t.getData() != null) {
                                    ApplicationHolder.getInstance().getACache().put
                                            ("cache_key_permissions_info", t, 900);
                                    // When showLoadingDlg is false, a successful fetch fills the
                                    // cache but opens nothing.
                                    if (showLoadingDlg && callback != null) {
                                        callback.operate();
                                    }
                                }
                                else {
                                    Log.v(TAG, "get permissionInfo success, but data null");
                                }
                            }

                            @Override
                            public void failure(int strResId, AppException e) {
                                Log.v(TAG, "get permissionInfo failure, errorCode = " + e.getCode() +
                                    "; errorMsg = " + e.getErrorMessage());
                                // On failure the server's message is toasted, nothing is cached
                                // and the callback is not run.
                                Utilities.showShortToast(mContext, e.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                // Hides the loading dialog once the request finishes.
                                dismissLoadingProgress();
                            }
                        });
            }
            else {
                // On a cache hit no request or dialog is made, and the callback runs straight away
                // under the same showLoadingDlg rule.
                Log.i(TAG, "getPermissionInfo hit cache");
                if (showLoadingDlg && callback != null) {
                    callback.operate();
                }
            }
        }
    }
}
