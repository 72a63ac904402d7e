/*
 * Lists home-page functions, each with an on/off switch, plus a trailing tip row, and sends every
 * toggle to the server. Data arrives through addData, and each row binds the name, icon and switch
 * state from its entry's status. A switch change calls changeFunctionStatus, which posts the
 * request to a worker thread and wraps it with the hosting activity's loading indicator. The
 * context must be a MasterFunctionSettingActivity, since the request reads the agent code and
 * school id from it.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.MasterFunctionSettingActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultHomePagerFunctionCtrl;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class HomePagerFunctionCtrlItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View types: the footer always takes the last position, and every other position is an item.
     */
    private final int ITEM_VIEW = 0;
    private final int FOOT_VIEW = 1;
    private Context context;
    /**
     * Null until addData is called; while it is null, the list is empty, footer included.
     */
    private ArrayList<ResultHomePagerFunctionCtrl.FunctionInfo> data;

    public HomePagerFunctionCtrlItemAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == ITEM_VIEW){
            viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.home_pager_function_ctrl_item, viewGroup, false));
        }else if(viewType == FOOT_VIEW){
            viewHolder = new FootViewHolder(LayoutInflater.from(context).inflate(R.layout.home_pager_function_setting_tip, viewGroup, false));
        }else{
            // Any unknown type falls back to the item layout.
            viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.home_pager_function_ctrl_item, viewGroup, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The footer needs no binding, and item rows bind only once data is present.
        if(viewHolder instanceof ViewHolder && data != null){
            ((ViewHolder) viewHolder).functionTv.setText(data.get(position).getName());
            // The icon loads asynchronously. A status other than 1 or 0 leaves the switch in
            // whatever state the recycled row had.
            ImageLoader.getInstance().displayImage(data.get(position).getIcon(), ((ViewHolder) viewHolder).functionIv);
            // status 1 = enabled, 0 = disabled
            if(data.get(position).getStatus() == 1){
                ((ViewHolder) viewHolder).functionSb.setChecked(true);
            }else if(data.get(position).getStatus() == 0){
                ((ViewHolder) viewHolder).functionSb.setChecked(false);
            }

            ((ViewHolder) viewHolder).functionSb.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                    // Maps checked to 1 and unchecked to 0, matching the status encoding read
                    // during binding.
                    int statue = 0;
                    if(isChecked){
                        statue = 1;
                    }else{
                        statue = 0;
                    }

                    // The position captured at bind time picks which entry's id is sent.
                    changeFunctionStatus(String.valueOf(data.get(position).getId()), statue);
                }
            });
        }else if(viewHolder instanceof FootViewHolder){

        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer: 5 entries give 6 rows, with the footer at position 5.
        return data != null ? (data.size() + 1) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares against the count including the footer, so the last position is always the
        // footer.
        if(position + 1 == getItemCount()){
            return FOOT_VIEW;
        }else{
            return ITEM_VIEW;
        }
    }

    public void addData(ArrayList<ResultHomePagerFunctionCtrl.FunctionInfo> data){
        // Keeps the caller's list by reference and refreshes every row.
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView functionIv;
        public TextView functionTv;
        public SwitchButton functionSb;

        public ViewHolder(View itemView) {
            super(itemView);
            functionIv = (ImageView) itemView.findViewById(R.id.function_iv);
            functionTv = (TextView) itemView.findViewById(R.id.function_tv);
            functionSb = (SwitchButton) itemView.findViewById(R.id.ctrl_sb);
        }

    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public FootViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tip_tv);
        }
    }

    private void changeFunctionStatus(String functionId, int status){
        // The cast throws ClassCastException if the adapter was created with any other context.
        final MasterFunctionSettingActivity activity = (MasterFunctionSettingActivity) context;
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                // Sends only the new status, and the entry's stored status is not changed here.
                API.setKindergartenHomePagerFunction(activity.getAgentCode(), activity.getmSchoolId(), functionId, status, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        activity.showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase resultBase) {
                        // On success, the stored status keeps its old value until new data is
                        // loaded.
                        Utilities.showShortToast(activity, "设置成功");
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Utilities.showShortToast(activity, "设置失败");
                        // Rebinding rows with this id resets each switch from its stored status,
                        // undoing the toggle: if an entry with status 1 is switched off and the
                        // request fails, binding sets it back to checked.
                        for (int i = 0; data != null && i < data.size(); i++) {
                            if (String.valueOf(data.get(i).getId()).equals(functionId)) {
                                HomePagerFunctionCtrlItemAdapter.this.notifyItemChanged(i);
                            }
                        }
                    }

                    @Override
                    public void end() {
                        // Hides the loading indicator that prepare showed.
                        activity.dismissLoadingProgress();
                    }
                });
            }
        });

    }

}
