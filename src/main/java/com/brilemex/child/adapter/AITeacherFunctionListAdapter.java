/*
 * Shows one page of five slots cut from a shared list of AI teacher functions, where the page
 * number passed to the constructor picks which five entries the slots map to. Tapping a slot
 * either sends the user to an alert screen for paid entries or toggles a single selection. A
 * selected slot is enlarged by an instant scale animation, and the previously enlarged view is
 * reset. Each free tap reports the entry's type id, the page and the absolute list position to the
 * registered listener, and resetSelectView lets outside code clear the highlight.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.entity.ResultAITeacherInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AITeacherFunctionListAdapter extends RecyclerView.Adapter {

    /**
     * Full function list shared by every page; this adapter only reads the five entries belonging
     * to its page.
     */
    private ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> menuList;
    private Context mContext;
    /**
     * Slot position (0 to 4) within this page of the current selection, or -1 when nothing is
     * selected.
     */
    private   int selectPosition = -1;
    /**
     * View enlarged for the current selection, kept so it can be scaled back when another slot is
     * tapped.
     */
    private View tempView;
    private OnItemClickListener listener;
    private  Animation animation;


    private Animation  resetAnimation;

    /**
     * Zero-based page number used to offset slot positions into menuList.
     */
    private int index;


    public AITeacherFunctionListAdapter(Context mContext, ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> menuList,int index) {
        this.mContext = mContext;
        this.menuList = menuList;
        this.index = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.ai_teacher_function_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Maps the slot to an absolute list entry: page 2, slot 3 gives 2 * 5 + 3 = 13.
        final int   menuListPosition = index * 5 + position;

        // On a short last page the extra slots fall past the end, for example slot 3 on page 2 of
        // a 12-item list, and are blanked in the else branch.
        if (menuList!=null&&menuListPosition<menuList.size()){

            ImageLoader.getInstance().displayImage(menuList.get(menuListPosition).getLink(),((ViewHolder)holder).iconIv);

            ((ViewHolder)holder).titleTv.setText(menuList.get(menuListPosition).getTitle());


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Entries flagged 1 are paid, so the tap opens the alert screen instead of
                    // changing the selection or calling the listener.
                    if (menuList.get(menuListPosition).getVip_pay() == 1) {
                        Utilities.showLongToast(mContext, "该功能属于vip收费功能，请购买vip享受更多服务。");
                        Intent it = new Intent(mContext, AlertButtonActivity.class);
                        it.putExtra("module_code", 73);
                        mContext.startActivity(it);
                    } else {


                        // Shrinks the earlier selection before a different slot is enlarged, so at
                        // most one slot on this page appears enlarged.
                        if (selectPosition != -1 && tempView != null) {
                            if (position != selectPosition)
                                resetView(tempView);
                        }

                        // A tap on the already selected slot toggles it off and clears the stored
                        // state, and any other slot becomes the new selection.
                        if (position != selectPosition) {
                            big(v);
                            tempView = v;
                            selectPosition = position;
                        } else if (position == selectPosition) {
                            resetView(v);
                            tempView = null;
                            selectPosition = -1;
                        }
                        // The listener is called on select and on deselect alike, so it cannot
                        // tell from the call alone which one happened.
                        if (listener != null) {
                            listener.onItemClick(menuList.get(menuListPosition).getType_id(), index, menuListPosition);
                        }

                    }
                }
            });
        } else {
            // Recycled holders can still carry an earlier image load, text and click handler, so
            // all three are cleared for an empty slot.
            ImageLoader.getInstance().cancelDisplayTask(((ViewHolder)holder).iconIv);
            ((ViewHolder)holder).iconIv.setImageDrawable(null);
            ((ViewHolder)holder).titleTv.setText("");
            holder.itemView.setOnClickListener(null);
        }


    }

    @Override
    public int getItemCount() {
        // Always five slots, even when fewer entries remain, which is why onBindViewHolder checks
        // the bound against the list.
        return 5;
    }

    /**
     * Replaces the list rather than appending to it, then rebinds every slot.
     */
    public void addData(ArrayList<ResultAITeacherInfo.AIInfo.FunctionInfo> menuList){
        this.menuList=menuList;
        notifyDataSetChanged();

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void big(View view) {
        if (animation == null) {
            // Built only once, so the pivot is the centre of the first view it is applied to and
            // is reused for later views.
            animation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, view.getWidth() / 2, view.getHeight() / 2);
        }
        animation.setFillAfter(true);
        // Zero duration with fill-after makes the 1.3x scale apply at once and stay in place.
        animation.setDuration(0l);
        Log.i("mdzz", "ScaleAnimation");
        view.setAnimation(animation);
    }

    private void resetView(View view) {
        if (resetAnimation == null) {
            // A 1-to-1 scale with fill-after replaces the enlarging animation and shows the view
            // at normal size.
            resetAnimation = new ScaleAnimation(1f, 1f, 1f, 1f, view.getWidth() / 2, view.getHeight() / 2);
        }
        resetAnimation.setFillAfter(true);
        resetAnimation.setDuration(0);
        Log.i("mdzz", "ScaleAnimation  resetView");
        view.setAnimation(resetAnimation);
    }

    public class  ViewHolder extends  RecyclerView.ViewHolder{

        public ImageView iconIv;
        public TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.icon_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
        }
    }

    //设置监听器
    public interface OnItemClickListener {
        public void onItemClick( String typeId, int index,  int position);
    }

    /**
     * Does nothing unless a slot is selected and its view is known, and clears only the position,
     * not the stored view.
     */
    public void resetSelectView(){
        if (selectPosition != -1 && tempView != null) {
            resetView(tempView);
            selectPosition=-1;
        }
    }


}
