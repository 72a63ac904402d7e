/*
 * Shows the user's school classes as tabs, one ClassShareMsgTabFragment per class, and lets the
 * user publish image-text or video posts to those classes. Class data comes either from the cache
 * read in getTabDataCache or from the schoolClassOp request in getTabData. getTabList turns that
 * data into TabCode entries plus a fragment list in the same order, which getTabFragments returns.
 * The publish button opens its popup only after mTabCodes holds at least one class, and both
 * upload screens receive that list. A successful return from an upload screen makes every fragment
 * clear its cache and reload.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultClass;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class ClassShareMsgTabActivity extends BaseTabActivity<ClassShareMsgTabFragment, ResultClass> {

    private static final String TAG = "childedu.ClassShareMsgTabActivity";

    /**
     * These codes tell the two upload screens apart in onActivityResult, though both lead to the
     * same refresh of every fragment.
     */
    private static final int REQUEST_CODE_UPLOAD_VIDEO =998;
    private static final int REQUEST_CODE_UPLOAD_IMAGE = 999;
    private TextView mTitleTv;
    private Button mPublishBtn;
    /**
     * Kept in the same order as mTabCodes, so index i is the fragment for class i; getTabList
     * rebuilds it on every call.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private String mTitle;
    private int mMsgType;
    private boolean mIsSelfPublish;
    private boolean mShouldRefreshData;
    /**
     * Null until class data is first parsed; the publish button check and both upload intents read
     * it.
     */
    private ArrayList<TabCode> mTabCodes;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = ClassShareMsgTabActivity.this;
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        mPublishBtn = (Button) findViewById(R.id.btn_custom);
        mTitle = getIntent().getStringExtra("title");
        mTitleTv = ((TextView) findViewById(R.id.head_title));
        // When the extras are missing, the defaults are message type 8, not self-published only,
        // and no forced refresh; getTabList copies these values into every fragment it creates.
        mMsgType = getIntent().getIntExtra("msg_type", 8);
        mIsSelfPublish = getIntent().getBooleanExtra("is_self_publish", false);
        mShouldRefreshData = getIntent().getBooleanExtra("is_refresh_data", false);

        mPublishBtn.setText(R.string.publish_publish);
        mPublishBtn.setVisibility(View.VISIBLE);
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is null before any data has loaded and empty when the user has no
                // classes; in both cases a toast replaces the popup.
                if (mTabCodes == null || mTabCodes.size() == 0) {
                    Utilities.showShortToast(mContext, R.string.not_create_class_yet);
                } else {
                    showPopupWindow(v);
                }
            }
        });

    }

    @Override
    public void getTabData(final boolean forceRefresh,final boolean isRefreshBtnClick) {
        API.schoolClassOp(1, Utilities.getUtypeInSchool(ClassShareMsgTabActivity.this), 0, 0, new CallBack<ResultClass>() {

            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultClass resultData) {

                if (resultData != null && resultData.getData() != null) {
                    Log.i(TAG, "schoolClassOp success ");

                    // The freshly built tab list goes to updateViewByTabData, and the response is
                    // cached only when that call returns true, so data it does not apply is never
                    // stored.
                    boolean isSwitchTab = updateViewByTabData(getTabList(resultData), false);

                    if (isSwitchTab) {
                        // Stored under the same key that getTabDataCache reads back, with 180 as
                        // the third argument.
                        ApplicationHolder.getInstance().getACache()
                                .put("SchoolClass_cache", resultData, 180);
                        if (isRefreshBtnClick) {
                            resetTabScroll();
                        }
                    }

                } else {
                    Log.e(TAG, "schoolClassOp resp error");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                // A failed request leaves the current tabs as they are and only logs and toasts
                // the error message.
                Log.e(TAG, "schoolClassOp failure %s", e.getErrorMessage());
                Utilities.showShortToast(ClassShareMsgTabActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {
                setRefreshEnabled(true);
            }
        });
    }

    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.popupwindow_add_delete_album, null);
        // The popup reuses the album layout: its add view becomes the image-text entry and its
        // delete view becomes the video entry.
        final TextView publishImageTv = (TextView) contentView.findViewById(R.id.add_album_tv);
        final TextView publishVideoTv = (TextView) contentView.findViewById(R.id.delete_album_tv);
        publishImageTv.setText("发布图文");
        publishVideoTv.setText("发布视频");
        Drawable drawable_up = getResources().getDrawable(R.drawable.ic_image_symbol);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon is first
        // sized to its minimum width and height.
        drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
        publishImageTv.setCompoundDrawables(drawable_up, null, null, null);
        drawable_up = getResources().getDrawable(R.drawable.ic_video_symbol);
        drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
        publishVideoTv.setCompoundDrawables(drawable_up, null, null, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置好参数之后再show
        popupWindow.showAsDropDown(view);
        // The listeners are attached after the popup is shown, which works because clicks can only
        // arrive later; each handler dismisses the popup before starting the next screen.
        publishImageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(ClassShareMsgTabActivity.this,
                        ClassShareMsgUploadActivity.class);
                intent.putExtra("msg_type", mMsgType);
                intent.putExtra("key_class_list", mTabCodes);
                intent.putExtra("title", mTitle);
                startActivityForResult(intent, REQUEST_CODE_UPLOAD_IMAGE);
            }
        });

        publishVideoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Intent intent = new Intent(mContext,
                AlertButtonActivity.class);
                // The video screen gets module code 84 and a max_time of 180000 (180*1000), along
                // with the message type and class list; its result comes back under
                // REQUEST_CODE_UPLOAD_VIDEO.
                intent.putExtra("module_code", 84);
                intent.putExtra("max_time",180*1000);
                intent.putExtra("msg_type",mMsgType);
                intent.putExtra("key_class_list",mTabCodes);
                startActivityForResult(intent,REQUEST_CODE_UPLOAD_VIDEO);
            }
        });
    }

    @Override
    public ArrayList<TabCode> getTabList(ResultClass resultData) {
        // On missing data this returns null before touching mFragments or the tab fields, so the
        // previous tabs stay in place.
        if (resultData == null || resultData.getData() == null) {
            return null;
        }
        ArrayList<TabCode> tabCodes = null;
        List<ResultClass.SchoolClass> list = resultData.getData();
        if (list != null) {
            // Clearing before refilling keeps the fragments matched one to one with the new tab
            // codes; without it, a second load would append duplicates after the old fragments.
            if (mFragments != null) {
                mFragments.clear();
            }
            tabCodes = new ArrayList<TabCode>();
            for (int i = 0; i < list.size(); i++) {
                ResultClass.SchoolClass cls = list.get(i);
                TabCode tabCode = new TabCode(cls.getClass_id(), cls.getClass_name());
                // num is set only when it is nonzero, so a class with zero keeps whatever TabCode
                // holds by default.
                if (cls.getNum() != 0) tabCode.setNum(cls.getNum());
                tabCodes.add(tabCode);
                // The same values go both to the constructor and into the arguments bundle, and
                // the bundle also carries is_refresh_data.
                ClassShareMsgTabFragment tabFragment = new ClassShareMsgTabFragment(mMsgType,
                        cls.getClass_id(),mIsSelfPublish);
                Bundle bundle = new Bundle();
                bundle.putInt("class_id", cls.getClass_id());
                bundle.putInt("msg_type", mMsgType);
                bundle.putBoolean("is_self_publish", mIsSelfPublish);
                bundle.putBoolean("is_refresh_data", mShouldRefreshData);
                tabFragment.setArguments(bundle);
                mFragments.add(tabFragment);
            }

            mTabCodes = tabCodes;
            // Both the local field and the inherited tabCodes get the same list, and the adapter
            // is handed that list too.
            this.tabCodes = tabCodes;
            tabNameAdapter.addData(tabCodes);
            mTitleTv.setText(Util.nullAsNil(mTitle));
        }
        return tabCodes;

    }

    @Override
    public ResultClass getTabDataCache() {
        ResultClass data = null;
        try {
            // Any exception from the cache read or the cast is printed and swallowed, so a bad
            // entry returns null just like a cache miss.
            data = (ResultClass) ApplicationHolder.getInstance().getACache().getAsObject("SchoolClass_cache");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    @Override
    public List<Fragment> getTabFragments() {
        return mFragments;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // && binds tighter than ||, so a refresh happens only when the result is RESULT_OK for one
        // of three request codes, including 10089; canceled returns leave the fragments as they
        // are.
        if (requestCode == REQUEST_CODE_UPLOAD_IMAGE && resultCode == RESULT_OK ||
                requestCode == REQUEST_CODE_UPLOAD_VIDEO && resultCode == RESULT_OK ||
                requestCode == 10089 && resultCode == RESULT_OK) {
            refreshAllFragment();
        }
    }

    private void refreshAllFragment() {
        if (mFragments != null) {
            for (int i = 0; i < mFragments.size(); i++) {
                // The cast holds because getTabList only ever adds ClassShareMsgTabFragment
                // instances.
                ClassShareMsgTabFragment fragment = (ClassShareMsgTabFragment) mFragments.get(i);
                if (fragment != null) {
                    // Every class tab is reloaded, not just the visible one, and each fragment's
                    // cache is cleared before refreshData is called.
                    fragment.clearCache();
                    fragment.refreshData();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
