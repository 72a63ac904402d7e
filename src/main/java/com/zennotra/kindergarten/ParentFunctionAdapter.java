/*
 * Shows one tile per class-message entry, with an icon, a name and an unread badge, and routes a
 * tapped tile to a web page, a broadcast or a screen. The route is picked by the host value of the
 * entry's link or by its numeric type id, whichever matches first. The micro-site link is written
 * to a static field while binding and read back on click, so that tap depends on the matching tile
 * having been bound. For notice, recommend and task tiles, users whose school utype is not 1 first
 * go through the permission callback. The screen then launched depends on the role id in the
 * cached permission info. Rows appear only after addData supplies a list.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.ResultClassMsg;
import com.brilemex.child.entity.ResultPermissionInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.RedDotListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilemex.child.api.callback.ICallBack;

import java.util.ArrayList;

public class ParentFunctionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used to inflate rows, build intents, show toasts and start screens.
     */
    private Context mContext;
    /**
     * Null until addData is called. It holds the caller's list reference, not a copy.
     */
    private ArrayList<ResultClassMsg.ClassMsg> data;
    /**
     * Optional: when it is null, a tap still routes but no red-dot update is sent.
     */
    private RedDotListener mRedDotListener; // 小红点监听器

    /**
     * When this is null, notice, recommend and task taps by users whose utype is not 1 open
     * nothing.
     */
    private IndexFragment.IGetPermission mGetPermission; // 获取权限

    public ParentFunctionAdapter(Context context, IndexFragment.IGetPermission iGetPermission) {
        mContext = context;
        mGetPermission = iGetPermission;
    }

    public void setmRedDotListener(RedDotListener mRedDotListener) {
        this.mRedDotListener = mRedDotListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.parent_function_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (data != null) {
            ResultClassMsg.ClassMsg cmsg = data.get(i);
            if (!Util.isNullOrNil(cmsg.getImg_url())) {
                // Only a non-empty URL is loaded.
                ImageLoader.getInstance().displayImage(cmsg.getImg_url(), ((ViewHolder)viewHolder).iconIv,
                        Utilities.getOptions());
            } else {
                // A null URI still goes through the loader, so a recycled row drops the previous
                // entry's icon. What shows instead comes from the shared display options.
                ImageLoader.getInstance().displayImage(null, ((ViewHolder)viewHolder).iconIv, Utilities.getOptions());
            }
            final int msgType = cmsg.getType_id();
            String link = cmsg.getLink();
            // Entries are recognised either by this host string or by type id, so either may be
            // absent as long as the other matches.
            String linkType = Utilities.getURLHostValue(link);
            //校园微网
            if (linkType.equals("micro_site") || msgType == 24){
                // Written on every bind of a micro-site entry, so the last one bound wins. onClick
                // reads this static value instead of the tapped entry's own link.
                ConstantCode.SCHOOL_MICRO_NET_LINKk = cmsg.getLink();
            }
            final String typeName = cmsg.getType_name();
            ((ViewHolder)viewHolder).typeNameTv.setText(Util.nullAsNil(typeName));
            int num = cmsg.getNum();
            // A count of 0 or less hides the badge. A count of 3 shows the text "3".
            if (num <= 0) {
                ((ViewHolder)viewHolder).unreadTv.setVisibility(View.GONE);
            }
            else {
                ((ViewHolder)viewHolder).unreadTv.setVisibility(View.VISIBLE);
                ((ViewHolder)viewHolder).unreadTv.setText(String.valueOf(num));
            }
            ((ViewHolder)viewHolder).classMsgLL.setTag(cmsg);
            ((ViewHolder)viewHolder).classMsgLL.setTag(R.id.tag_view, ((ViewHolder) viewHolder).unreadTv);
            ((ViewHolder)viewHolder).classMsgLL.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while data is null, so onBindViewHolder is not reached before addData.
        return data != null ? data.size() : 0;
    }

    /**
     * Swaps in the new list reference and redraws every row. Passing null empties the list.
     */
    public void addData(ArrayList<ResultClassMsg.ClassMsg> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Both tags were set in onBindViewHolder. A view clicked without them would fail on these
        // casts.
        TextView unreadTv = (TextView) view.getTag(R.id.tag_view);
        final ResultClassMsg.ClassMsg cmsg = (ResultClassMsg.ClassMsg) view.getTag();
        // The badge is hidden at once, whatever the route below does.
        unreadTv.setVisibility(View.GONE);
        final String typeName = cmsg.getType_name();
        final int msgType = cmsg.getType_id();
        // Branches are tested in order and the first match wins. For example, type 24 with link
        // "class_circle" goes to the micro-site branch.
        String link = Utilities.getURLHostValue(cmsg.getLink());
        //只要有条目被点击，点击的目标红点消失
        if (mRedDotListener != null) {
            mRedDotListener.updateRedDot(msgType, 0);
        }
        //微网
        if (link.equals("micro_site") || msgType == 24){
            // The link tested is the static one stored at bind time. If it is empty, a toast is
            // shown instead of a page.
            if (!Util.isNullOrNil(ConstantCode.SCHOOL_MICRO_NET_LINKk)) {
                UIUtil.openWebView(mContext, "", ConstantCode.SCHOOL_MICRO_NET_LINKk);
            }
            else {
                Utilities.showShortToast(mContext,"暂无信息");
            }

            // The first argument groups the operation and the second is its code. Every call here
            // passes 0 for both times.
            reportOperate(10003, 13, 0, 0);
        }
        //安全接送
        else if (link.equals("access_safety") || msgType == 91){
            // These tiles open nothing here. They only broadcast an action string for another
            // receiver to handle.
            mContext.sendBroadcast(new Intent("Index_header_clock_punch"));
            reportOperate(10002, 9, 0, 0);
        }
        //班级圈
        else if (link.equals("class_circle") || msgType == 93){
            mContext.sendBroadcast(new Intent("index_class_circle"));
            reportOperate(10002, 1, 0, 0);
        }
        //班级相册
        else if (link.equals("class_photo") || msgType == 92){
            mContext.sendBroadcast(new Intent("index_class_photo"));
            reportOperate(10002, 4, 0, 0);
        }
        //儿童文章
        else if (link.equals("children_article") || msgType == 4){
            mContext.sendBroadcast(new Intent("index_child_article"));
            reportOperate(10003, 4, 0, 0);
        }
        //班级通知
        else if (msgType == 1 || msgType == 5 || msgType == 3
                || link.equals("class_notice") || link.equals("recommend") || link.equals("children_task")){
            // The link is checked before the id. So type 3 with link "class_notice" reports 1, and
            // type 5 with link "recommend" reports 3.
            int opCode = 1;
            if (link.equals("class_notice") || msgType == 1){
                opCode = 1;
            }
            else if (link.equals("recommend") || msgType == 3){
                opCode = 3;
            }
            else if (link.equals("children_task") || msgType == 5){
                opCode = 5;
            }
            reportOperate(10003, opCode, 0, 0);
            // A utype of 1 passes true as the first argument and opens the screen at once. Any
            // other utype waits for the permission callback before opening.
            if (Utilities.getUtypeInSchool(mContext) != 1) {
                if (mGetPermission != null) {
                    mGetPermission.getPermissionInfo(false, true, new ICallBack() {
                        @Override
                        public void operate() {
                            jumpClassNoticeOrTaskActivity(false, msgType, typeName);
                        }
                    });
                }
            }
            else {
                jumpClassNoticeOrTaskActivity(true, msgType, typeName);
            }
        }
        //园长信箱,药品库
        else if (msgType == 19 || msgType == 18 || link.equals("medicine") || link.equals("director_box")){
            // Type 19 or link "medicine" reports 17, and otherwise type 18 or link "director_box"
            // reports 16. The original msgType is still passed on in the intent.
            int opCode = 17;
            if (link.equals("medicine") || msgType == 19){
                opCode = 17;
            }
            else if (link.equals("director_box") || msgType == 18){
                opCode = 16;
            }
            reportOperate(10003, opCode, 0, 0);
            Intent intent = new Intent(mContext, MedicineOrMailboxActivity.class);
            intent.putExtra("msg_type", msgType);
            intent.putExtra("title", typeName);
            mContext.startActivity(intent);
        }
        //校内活动
        else if (msgType == 17 || link.equals("school_activity")){
            reportOperate(10003, 15, 0, 0);
            Intent intent = new Intent(mContext, ActivitiesOrBulletinActivity.class);
            // Unlike the previous branch, the type is fixed at 17 even when only the link matched.
            intent.putExtra("msg_type", 17);
            intent.putExtra("title", mContext.getResources().getString(R.string.activities));
            mContext.startActivity(intent);
        }
        //每周食谱
        else if (msgType == 16 || link.equals("week_recipes")){
            reportOperate(10003, 12, 0, 0);
            // The recipe page is built from the shop web prefix, not taken from the entry's link.
            String url = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/school_msg.php?act=recipe";
            UIUtil.openWebView(mContext, "", url);
        }
        //校园公告
        else if (msgType == 15 || link.equals("school_notice")){
            reportOperate(10003, 14, 0, 0);
            Intent intent = new Intent(mContext, ActivitiesOrBulletinActivity.class);
            intent.putExtra("msg_type", 15);
            intent.putExtra("title", mContext.getResources().getString(R.string.school_bulletin));
            mContext.startActivity(intent);
        }
        //老师在线
        else if (msgType == 25 || link.equals("teacher_online")){
            reportOperate(10003, 18, 0, 0);
            Intent intent = new Intent(mContext, MedicineOrMailboxActivity.class);
            intent.putExtra("msg_type", 25);
            intent.putExtra("title", mContext.getResources().getString(R.string.teacher_online));
            intent.putExtra("is_teacher_online", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * Records the operation code under its mode with the request time, then asks for a report to
     * the server with the show time.
     */
    private void reportOperate(int mode, int opCode, int showTime, int requestTime) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(mode, opCode, requestTime);
        ApplicationHolder.getInstance().getIApp().reportToServer(showTime);
    }

    /**
     * A null or empty name opens nothing. A true flag opens the plain screen. Otherwise a role of
     * 1 or 2 gets the tabbed variant and any other role gets the plain one.
     */
    private void jumpClassNoticeOrTaskActivity(boolean isFamilyIndentiry, int msgType, String msgTypeName) {
        if (!Util.isNullOrNil(msgTypeName)) {
            if (isFamilyIndentiry) {
                Intent i = new Intent(mContext, ClassNoticeOrTaskActivity.class);
                i.putExtra("title", msgTypeName);
                i.putExtra("msg_type", msgType);
                mContext.startActivity(i);
            }
            else {
                if (isManagerIdentity()) {
                    Intent intent = new Intent(mContext, ClassNoticeOrTaskTabActivity.class);
                    intent.putExtra("msg_type", msgType);
                    intent.putExtra("title", msgTypeName);
                    mContext.startActivity(intent);
                }
                else {
                    Intent i = new Intent(mContext, ClassNoticeOrTaskActivity.class);
                    i.putExtra("title", msgTypeName);
                    i.putExtra("msg_type", msgType);
                    mContext.startActivity(i);
                }
            }
        }
    }

    /**
     * Any failure reading the cache, a missing entry or missing data all yield false. Only role
     * ids 1 and 2 count as manager.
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
     * Holds one tile's views. classMsgLL is the view that receives the click and carries the tags.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout classMsgLL;
        public TextView typeNameTv;
        public TextView unreadTv;
        public ImageView iconIv;

        public ViewHolder(View itemView) {
            super(itemView);
            classMsgLL = (FrameLayout) itemView.findViewById(R.id.class_msg_rl);
            iconIv = (ImageView) itemView.findViewById(R.id.class_msg_icon_iv);
            typeNameTv = (TextView) itemView.findViewById(R.id.class_msg_type_name_tv);
            unreadTv = (TextView) itemView.findViewById(R.id.index_unread_tip_tv);
        }
    }

}
