/*
 * Shows system messages as rows with a title, time, image and description, and opens a message's
 * jump URL in a web view when its row is tapped. getView binds each row and stores the position on
 * the row's inner layout, with the adapter as its click listener. onClick reads that position back
 * to find the message. Tapping a row without a jump URL does nothing.
 */
package com.zennotra.kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

public class SystemMsgAdapter extends OneDataSourceAdapter<ResultDailyMsg.DailyContentMsg.ClassContentMsg> implements View.OnClickListener {

    private static final String TAG = "childedu.SystemMsgAdapter";
    /**
     * Used to inflate rows and to open the web view.
     */
    private Context mContext;

    public SystemMsgAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated, then reused from the ViewHolder
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_msg, null);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_system_msg_title_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.item_system_msg_time_tv);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_system_msg_rl);
            viewHolder.imageIv = (ImageView) convertView.findViewById(R.id.item_system_msg_iv);
            viewHolder.descTv = (TextView) convertView.findViewById(R.id.item_system_msg_desc_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ResultDailyMsg.DailyContentMsg.ClassContentMsg msg = getDataSource().get(position);
        if (msg != null) {
            viewHolder.titleTv.setText(Util.nullAsNil(msg.getTitle()));
            // The send time is formatted as given, with no time zone offset added.
            viewHolder.timeTv.setText(Utilities.showDateInfo(msg.getSend_time()));
            viewHolder.itemLayout.setTag(position);
            viewHolder.itemLayout.setOnClickListener(this);
            // A null URI is passed when there is no image URL, so a recycled row's old image is
            // replaced as the options define for an empty URI.
            if (!Util.isNullOrNil(msg.getImage_url())) {
                ImageLoader.getInstance().displayImage(msg.getImage_url(), viewHolder.imageIv,
                        Utilities.getOptions());
            } else {
                ImageLoader.getInstance().displayImage(null, viewHolder.imageIv, Utilities.getOptions());
            }
            viewHolder.descTv.setText(Util.nullAsNil(msg.getContent()));
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_system_msg_rl:
                // The tag is the Integer set in getView, and the web view opens with an empty
                // title and the message's jump URL.
                int position = (Integer) v.getTag();
                ResultDailyMsg.DailyContentMsg.ClassContentMsg msg = getDataSource().get(position);
                if (msg != null && !Util.isNullOrNil(msg.getJump_url())) {
                	UIUtil.openWebView(mContext, "", msg.getJump_url());
                }
                break;

            default:
                break;
        }
    }

    private class ViewHolder {
        TextView titleTv;
        TextView timeTv;
        RelativeLayout itemLayout;
        ImageView imageIv;
        TextView descTv;
    }

}
