/*
 * Shows the task-reward list: it logs an analytics event, then fills a pull-down list from the
 * task list API. Each task group becomes a type row followed by its task rows. Data loads once at
 * the end of init and again on each pull-down, always from the network with the loading dialog.
 */
package com.brilemex.child.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.TaskListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTaskList;
import com.brilemex.child.entity.TaskList;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

/**
 * 任务奖励
 */

public class TaskRewardFragment extends BaseFragment {
    private static final String TAG = "childedu.TaskRewardFragment";

    private PullToRefreshListView listView;

    private TaskListAdapter adapter;

    @Override
    public int getLayoutID() {
        return R.layout.activity_task_list;
    }

    @Override
    public void init() {
        // The list is looked up through the activity rather than rootView, so it must be reachable
        // in the activity's view tree by the time init runs.
        listView = (PullToRefreshListView) activity.findViewById(R.id.listview);
        // The click event is recorded each time init runs.
        PluginUtil.mobclickAgentEvent(activity, "click_taskReword");
        adapter = new TaskListAdapter(activity);
        listView.setAdapter(adapter);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                // Header rows are subtracted so that the position matches the adapter's own index.
                position = position - headerCount;
                if (adapter.getItemViewType(position) == 1) {

                }
            }
        });

        getData();
    }

    private void getData() {
        API.getTaskList(new CallBack<ResultTaskList>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog("");
            }

            @Override
            public void success(ResultTaskList t) {
                // The adapter is rebuilt from scratch. For example, two groups with 3 and 2 tasks
                // give 7 rows: type, three tasks, type, two tasks.
                adapter.clear();
                for (int i = 0; i < t.getInf().getTaskList().size(); i++) {
                    TaskList list = t.getInf().getTaskList().get(i);
                    adapter.addData(list.getType());
                    for (int j = 0; j < list.getTasks().size(); j++) {
                        adapter.addData(list.getTasks().get(j));
                    }
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(activity, "" + e.getErrorMessage());
            }

            @Override
            public void end() {
                // Runs after success or failure, closing the dialog and ending any pull-down
                // refresh.
                dismissLoadingDialog();
                listView.onRefreshComplete();
            }
        });
    }
}
