/*
 * Shows a list of reminders, either child-habit reminders or, when the launching intent sets the
 * teacher-work flag, teacher work reminders, and lets the user add, edit, delete and switch them
 * on or off. Each server call is posted to a worker thread through MyHandlerThread and answered
 * through a CallBack whose prepare and end steps show and dismiss the loading dialog. The last
 * fetched result is kept in dataInfo so an edit tap can pass the full item to AIAddRemindActivity.
 * Adding or editing comes back through onActivityResult, which starts a pull-down refresh that
 * reloads the list.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.AIChildHabitCreateAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAIRobotTalkList;
import com.brilemex.child.entity.ResultAIchildHabitCreateListInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class AIChildHabitCreateActivity extends NewBaseActivity implements View.OnClickListener{

    private TextView titleTv;
    private PullToRefreshListView mListView;
    private AIChildHabitCreateAdapter mAdapter;
    private TextView editTv;
    /**
     * One request code serves both adding and editing, so any return from AIAddRemindActivity
     * leads to the same reload.
     */
    private final int REQUEST_CODE = 1221;
    /**
     * Decides which list the server is asked for, the header title and the is_teacher extra sent
     * to AIAddRemindActivity.
     */
    private boolean isFromTeacherWork;
    /**
     * Whether the adapter currently shows its per-row delete icons; flipped by the edit button.
     */
    private boolean deleteIvIsShow = false;
    /**
     * Last server result; it can be null after a null response, which the edit callback checks
     * before indexing into it.
     */
    private ResultAIchildHabitCreateListInfo dataInfo;
    private TextView tip_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first so initView, addListener and the first load all see the flag.
        isFromTeacherWork = getIntent().getBooleanExtra("ai_is_from_teacher_work",false);
        super.onCreate(savedInstanceState);
        setHeaderAreaGone();
        initView();
        addListener();
        // The first load passes false because no pull-down gesture is in progress, so there is no
        // refresh header to close.
        getChildHabitCreateData(false);
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_aichild_habit_create;
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.header_title_tv);
        if(isFromTeacherWork){
            // Only teacher-work mode overrides the title; otherwise the layout's own title text
            // stays.
            titleTv.setText("老师工作提醒");
        }
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        mAdapter = new AIChildHabitCreateAdapter(this);
        mListView.setAdapter(mAdapter);
        editTv = (TextView) findViewById(R.id.edit_tv);
        tip_iv = (TextView) findViewById(R.id.tip_iv);
    }

    private void addListener() {
        findViewById(R.id.add_tv).setOnClickListener(this);
        findViewById(R.id.back_bt).setOnClickListener(this);
        editTv.setOnClickListener(this);

        // Only pulling down reloads; the pull-up handler does nothing, so the list has no paging.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getChildHabitCreateData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mAdapter.setListener(new AIChildHabitCreateAdapter.ItemListener() {
            @Override
            public void deleteItem(int id,int position) {
                deleteChildHabitCreateMsg(id,position);
            }

            @Override
            public void switchItem(int id) {
                openOrOffMsg(id);
            }

            @Override
            public void edit(int position,int id) {
                // position comes from the adapter row, so it is checked against the list in
                // dataInfo; a tap before the first result arrives, or past the end of that list,
                // is ignored.
                if(dataInfo!=null && dataInfo.getData()!=null && position<dataInfo.getData().getList().size()){
                    Intent intent = new Intent(AIChildHabitCreateActivity.this,AIAddRemindActivity.class);
                    intent.putExtra("is_teacher",isFromTeacherWork);
                    intent.putExtra("is_edit",true);
                    intent.putExtra("ai_edit_info",dataInfo.getData().getList().get(position));
                    startActivityForResult(intent,REQUEST_CODE);
                }
            }
        });
    }

    /**
     * isFresh is true only when the call comes from the pull-down listener, including the one
     * fired by setRefreshing in onActivityResult; it decides whether onRefreshComplete is called
     * on success or failure to close the refresh header.
     */
    private void getChildHabitCreateData(final boolean isFresh){
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.getAIChildHabitCreateMsgList(isFromTeacherWork,new CallBack<ResultAIchildHabitCreateListInfo>(){
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        // Cancelable dialog here, unlike the plain showLoadingProgress used by
                        // delete and toggle; end() dismisses it.
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultAIchildHabitCreateListInfo resultBase) {
                        Log.i("mdzz","getChildHabitCreateData success");
                        if(resultBase!=null && resultBase.getData()!=null){
                            // A non-empty list clears and refills the adapter; an empty list
                            // clears it and shows the tip view.
                            if (resultBase.getData().getList().size() > 0 && mAdapter != null) {
                                tip_iv.setVisibility(View.GONE);
                                mAdapter.clear();
                                mAdapter.addData(resultBase.getData().getList());
                            }else{
                                if (mAdapter != null) {
                                    mAdapter.clear();
                                }
                                tip_iv.setVisibility(View.VISIBLE);
                            }
                        }else{
                            // A null result or null data also shows the tip, but leaves the
                            // adapter's old rows in place.
                            tip_iv.setVisibility(View.VISIBLE);
                        }

                        if(isFresh) {
                            mListView.onRefreshComplete();
                        }
                        // Stored after the adapter update, even when null, so later edit taps read
                        // the same list the adapter was just filled from.
                        dataInfo = resultBase;
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz","getChildHabitCreateData failure: "+e.getErrorMessage());
                        // On failure the rows and dataInfo stay as they were; only the pull-down
                        // header is closed.
                        if(isFresh) {
                            mListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        });
    }

    /**
     * id identifies the reminder on the server, position its row in the adapter.
     */
    private void deleteChildHabitCreateMsg(final int id, final int position){
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.deleteAIChildHabitCreateMsg(id,new CallBack<ResultAIRobotTalkList>(){
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultAIRobotTalkList resultBase) {
                        Log.i("mdzz","deleteChildHabitCreateMsg success");
                        // Only status 1 counts as success; any other status leaves the row and
                        // shows no toast.
                        if(mAdapter!=null && resultBase.getData().getStatus()==1){
                            // The row is removed locally first, and the reload that follows
                            // replaces both the adapter contents and dataInfo with the server's
                            // list, keeping later edit positions in line.
                            mAdapter.remove(position);
                            Utilities.showShortToast(AIChildHabitCreateActivity.this,resultBase.getData().getMsg());
                            getChildHabitCreateData(false);
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz","deleteChildHabitCreateMsg failure: "+e.getErrorMessage());
                        Utilities.showShortToast(AIChildHabitCreateActivity.this,"操作失败");
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        });
    }

    /**
     * Flips a reminder on or off on the server; the list is not reloaded afterwards and only a
     * toast reports the result.
     */
    private void openOrOffMsg(final int id){
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                API.openOrOffAIChildHabitCreateMsg(id,new CallBack<ResultAIRobotTalkList>(){
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultAIRobotTalkList resultAIRobotTalkList) {
                        Log.i("mdzz","openOrOffMsg success");
                        // Only status 1 shows the server's message; other statuses give no
                        // feedback.
                        if(resultAIRobotTalkList!=null && resultAIRobotTalkList.getData().getStatus()==1){
                            Utilities.showShortToast(AIChildHabitCreateActivity.this, resultAIRobotTalkList.getData().getMsg());
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i("mdzz","openOrOffMsg failure: "+e.getErrorMessage());
                        Utilities.showShortToast(AIChildHabitCreateActivity.this,"操作失败");
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both branches start AIAddRemindActivity without is_edit and differ only in is_teacher,
        // which equals isFromTeacherWork.
        if(v.getId() == R.id.add_tv){
            if(isFromTeacherWork){
                Intent intent = new Intent(this,AIAddRemindActivity.class);
                intent.putExtra("is_teacher",true);
                startActivityForResult(intent,REQUEST_CODE);
            }else{
                Intent intent = new Intent(this,AIAddRemindActivity.class);
                intent.putExtra("is_teacher",false);
                startActivityForResult(intent,REQUEST_CODE);
            }
        }else if(v.getId()==R.id.back_bt){
            finish();
        }else if(v.getId()==R.id.edit_tv){
            if(mAdapter!=null){
                // Each tap flips the mode; the label switches between its cancel and edit texts
                // and the adapter is told to show or hide its delete icons.
                deleteIvIsShow = !deleteIvIsShow;
                if(deleteIvIsShow){
                    editTv.setText("取消");
                }else{
                    editTv.setText("编辑");
                }
                mAdapter.showOrHideDeleteIv(deleteIvIsShow);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so returning from the add or edit screen by any means
        // reloads; setRefreshing puts the list into its refreshing state and calls the pull-down
        // listener, which runs getChildHabitCreateData(true).
        if(requestCode == REQUEST_CODE){
            mListView.setRefreshing();
        }
    }
}
