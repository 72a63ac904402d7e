/*
 * Activity that shows one tab per school class, each tab holding a notice or task list fragment
 * set up from the launching intent's message type and self-publish flag. It fills in the base tab
 * activity's hooks: getTabData fetches the class list from the server, getTabDataCache reads the
 * cached copy, getTabList turns a result into tab codes and fragments, and getTabFragments hands
 * those fragments back. mTabCodes and mFragments are rebuilt together, so they stay in the same
 * order. The publish button opens a publish screen, and a successful return refreshes every tab's
 * fragment.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/*
 * 班级通知、班级作业、老师推荐、班级通告
 */
public class ClassNoticeOrTaskTabActivity extends BaseTabActivity<ClassNoticeOrTaskTabFragment, ResultClass> implements View.OnClickListener{

    private static final String TAG = "childedu.ClassNoticeTabActivity";
    /**
     * Used both to start the publish screen and to match its result in onActivityResult; it only
     * has to be the same in both places.
     */
    private static final int REQUEST_CODE_UPLOAD_IMAGE = 998;

    private int mMsgType;
    private boolean mIsSelfPublish;
    private Context mContext;
    private Button mPublishBtn;
    private String mTitle;
    private TextView mTitleTv;
    /**
     * Index i holds the fragment for the class at tab i in mTabCodes; getTabList clears and
     * refills it.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Stays null until a class list has been parsed; the publish button checks it before opening
     * the publish screen.
     */
    private ArrayList<TabCode> mTabCodes;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    
    private void initView() {
        mContext = this;
        refreshButton = (Button)findViewById(R.id.btn_refresh);
        mPublishBtn = (Button)findViewById(R.id.btn_custom);
        mTitle = getIntent().getStringExtra("title");
        // Defaults to 1 when the extra is missing; 3 opens the teacher recommendation publish
        // screen, and 5 changes how the volume keys are handled.
        mMsgType = getIntent().getIntExtra("msg_type", 1);
        mIsSelfPublish = getIntent().getBooleanExtra("is_self_publish", false);
        mTitleTv = (TextView)findViewById(R.id.head_title);
        mPublishBtn.setText(R.string.publish_publish);
        mPublishBtn.setVisibility(View.VISIBLE);
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // A missing or empty class list means there is no class to publish to, so a toast
                // is shown instead.
                if(mTabCodes == null || mTabCodes.size() == 0){
                    Utilities.showShortToast(mContext, R.string.not_create_class_yet);
                }else {
                    Intent intent = new Intent(mContext, ClassNoticePublishActivity.class);
                    // Only the target screen changes for type 3; the class list, title and message
                    // type extras are the same for every type.
                    if(mMsgType == 3){
                        intent = new Intent(mContext, TeacherRecommendPublishActivity.class);
                    }
                    intent.putExtra("key_class_list", mTabCodes);
                    intent.putExtra("title", mTitle);
                    intent.putExtra("msg_type", mMsgType);
                    startActivityForResult(intent, REQUEST_CODE_UPLOAD_IMAGE);
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the publish screen triggers this. Each fragment's cache is
        // cleared before refreshData so the new item is fetched. The cast holds because getTabList
        // only adds ClassNoticeOrTaskTabFragment instances.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPLOAD_IMAGE){
            if(mFragments != null){
                for (int i = 0; i < mFragments.size(); i++) {
                    final ClassNoticeOrTaskTabFragment tabFragment = (ClassNoticeOrTaskTabFragment)mFragments.get(i);
                    if(tabFragment != null){
                        tabFragment.clearCache();
                        tabFragment.refreshData();
                    }
                }
            }
            
        }
    } 
    
    @Override
    public void getTabData(boolean forceRefresh, final boolean isRefreshBtnClick) {
        // forceRefresh is not used, so this always sends a request.
        API.schoolClassOp(1, Utilities.getUtypeInSchool(this), 0, 0, new CallBack<ResultClass>() {

            @Override
            public void prepare(String method, AjaxParams params) {
            }

            @Override
            public void success(ResultClass res) {
                if(res != null && res.getData() != null){
                    Log.i(TAG, "schoolClassOp success ");
                    // getTabList rebuilds the fragments as a side effect. The response is cached
                    // under the key that getTabDataCache reads, for 180, only when
                    // updateViewByTabData returns true.
                    if(updateViewByTabData(getTabList(res), false)) {
                        ApplicationHolder.getInstance().getACache()
                        .put("SchoolClass_cache", res, 180);
                    
                        if(isRefreshBtnClick){
                            resetTabScroll();
                        }
                    }
                }else {
                    Log.e(TAG, "schoolClassOp resp error");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "schoolClassOp failure %s", e.getErrorMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }
            @Override
            public void end() {
                // Turns the refresh control back on once the request has finished.
                setRefreshEnabled(true);
            }
        });

    }
    
    @SuppressWarnings("deprecation")
    @Override
    public ArrayList<TabCode> getTabList(ResultClass res) {
        ArrayList<TabCode> tempList = null;
        // Returns null when the result or its data is null, and the existing tabs and fragments
        // are then left as they were. Otherwise it replaces mFragments, mTabCodes and the
        // inherited tabCodes, gives the list to the tab name adapter and sets the title. For
        // example, classes with ids 7 and 9 give two TabCodes and two fragments, both in that
        // order.
        if(res != null && res.getData() != null){  //cache is not empty
            List<ResultClass.SchoolClass> msgList = res.getData();     //entity list by class id 
            if(msgList != null){
                if(mFragments != null){
                    mFragments.clear();
                }
                tempList = new ArrayList<TabCode>();
                for (int i = 0; i < msgList.size(); i++) {
                    ResultClass.SchoolClass schoolClass = msgList.get(i);
                    TabCode tabCode = new TabCode(schoolClass.getClass_id(), schoolClass.getClass_name());
                    // A count of zero is left unset on the tab code.
                    if (schoolClass.getNum() != 0) {
                        tabCode.setNum(schoolClass.getNum());
                    }
                    tempList.add(tabCode);
                    // The class id, message type and self-publish flag go both to the constructor
                    // and into the arguments bundle.
                    ClassNoticeOrTaskTabFragment tabFragment = new ClassNoticeOrTaskTabFragment(mMsgType, schoolClass.getClass_id(), mIsSelfPublish);
                    Bundle bundle = new Bundle();
                    bundle.putInt("class_id", schoolClass.getClass_id());
                    bundle.putInt("msg_type", mMsgType);
                    bundle.putBoolean("is_self_publish", mIsSelfPublish);
                    tabFragment.setArguments(bundle);
                    mFragments.add(tabFragment);
                }
                mTabCodes = tempList;
                tabCodes = tempList;
                tabNameAdapter.addData(tempList);
                mTitleTv.setText(Util.nullAsNil(mTitle));
            }
        }
        return tempList;
    }
    
    @Override
    public ResultClass getTabDataCache() {
        ResultClass resultClass = null;
        try {
            // Any exception, such as a failed cast, is treated as having no cache, so null is
            // returned.
            resultClass = (ResultClass) ApplicationHolder.getInstance().getACache().getAsObject("SchoolClass_cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultClass;
    }

    @Override
    public List<Fragment> getTabFragments() {
        return mFragments;
    }
    
    // volume keys change the media volume for message type 5
    @SuppressWarnings("static-access")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final AudioManager audioManager = (AudioManager)mContext.getSystemService(mContext.AUDIO_SERVICE);  //add audio manager object
        boolean flag = true;
        // Only volume up and volume down under message type 5 skip the default handling; those
        // keys return true. For example, VOLUME_DOWN with type 5 lowers STREAM_MUSIC and shows the
        // system volume UI.
        if(mMsgType != 5 || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)){
            flag = super.onKeyDown(keyCode, event);
        }else{
            int flags = AudioManager.FLAG_SHOW_UI;
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                audioManager.adjustStreamVolume(audioManager.STREAM_MUSIC, audioManager.ADJUST_LOWER, flags);
            }else{
                audioManager.adjustStreamVolume(audioManager.STREAM_MUSIC, audioManager.ADJUST_RAISE, flags);
            }
        }
        return flag;
    }
}
