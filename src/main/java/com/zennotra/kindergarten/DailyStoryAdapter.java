/*
 * Adapter for the daily-story list: rows come from the base class's data source, and the page
 * content set through setDailyContentMsg decides where the section labels go. Each row shows an
 * image, title, content and send date. The intro label reads today's story on row 0 when the
 * latest list has items, and past story on the first history row, whose position equals the latest
 * list's size. getView reads that content on every call, so it must be set before rows are drawn.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 幼教 - 每日故事adapter
 */
public class DailyStoryAdapter extends OneDataSourceAdapter<ResultDailyMsg.DailyContentMsg.ClassContentMsg> {
    private final static String TAG = "childedu.DailyStoryAdapter";

    /* 引用来源 */
    private Context mContext;

    /* 通过result获取的一些初始数据 */
    private ResultDailyMsg.DailyContentMsg data;

    /**
     * Stores the content whose latest and history lists place the labels; the activity passes the
     * same object here after appending later pages to its history.
     */
    public void setDailyContentMsg(ResultDailyMsg.DailyContentMsg msg) {
        data = msg;
    }

    /**
     * Only passes the items on to the base class.
     */
    @Override
    public void addData(List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> newData) {
        super.addData(newData);
    }

    public DailyStoryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Count, item and id all come from the base class's data source; the id is just the position.
     */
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
        // Holder初始化
        ViewHolder holder;

        // convertView初始化
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the view's tag so a recycled row
            // skips the findViewById calls.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_story, null);

            holder = new ViewHolder();
            holder.introduceTv = (TextView) convertView.findViewById(R.id.item_daily_story_introduce_tv); // 引导文字
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.item_daily_story_avatar); // 头像
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_daily_story_title_tv); // TITLE_TV
            holder.contentTv = (TextView) convertView.findViewById(R.id.item_daily_story_content_tv); // 内容TV
            holder.playTv = (TextView) convertView.findViewById(R.id.item_daily_story_play_tv); // 播放TV
            holder.playIv = (ImageView) convertView.findViewById(R.id.item_daily_story_play_iv); // 播放按钮
            holder.dateTv = (TextView) convertView.findViewById(R.id.item_daily_story_date_tv); // 日期
            holder.titleAndContentRL = (RelativeLayout) convertView.findViewById(R.id.item_daily_story_title_content_rl); // TITLE和CONTENT的布局
            holder.playRL = (RelativeLayout) convertView.findViewById(R.id.item_daily_story_play_rl); // PLAY的布局

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置数据
        ResultDailyMsg.DailyContentMsg.ClassContentMsg item = (ResultDailyMsg.DailyContentMsg.ClassContentMsg) getItem(position); // 获得当前item

        // 图片
        if (!Util.isNullOrNil(item.getImage_url())) {
            // With no image URL the row shows iv_loading, so a recycled view does not keep an
            // earlier image.
            ImageLoader.getInstance().displayImage(item.getImage_url(), holder.avatarIv, Utilities.getOptions());
        } else {
            holder.avatarIv.setImageResource(R.drawable.iv_loading);
        }

        // TITLE
        holder.titleTv.setText("");
        // Title, content and date are cleared first, so a recycled row does not show the previous
        // item's text when this item has none.
        if (item.getTitle() != null) {
            holder.titleTv.setText(item.getTitle());
        }

        // CONTENT
        holder.contentTv.setText("");
        if (item.getContent() != null) {
            holder.contentTv.setText(item.getContent());
        }

        // 日期
        holder.dateTv.setText("");
        // A send time of 0, or a null from showDateInfo, leaves the date blank.
        if (item.getSend_time() != 0) {
            if (Utilities.showDateInfo(item.getSend_time()) != null) {
                holder.dateTv.setText(Utilities.showDateInfo(item.getSend_time()));
            }
        }

        // Row 0 returns early with the today label once the latest list has items, so the history
        // check below cannot hide that label.
        if ((data.getLast_msg_list() != null) && (data.getLast_msg_list().size() != 0)) {
            if (position == 0) {
                holder.introduceTv.setText(R.string.today_story);
                holder.introduceTv.setVisibility(View.VISIBLE);
                return convertView;
            } else {
                holder.introduceTv.setVisibility(View.GONE);
            }
        }

        // Example: with 2 latest and 5 history items, row 0 reads today's story, row 2 reads past
        // story and other rows hide the label. A null latest list puts the past label on row 0,
        // and so does an empty one, because its size is 0.
        if ((data.getHistory_msg_list() != null) && (data.getHistory_msg_list().size() != 0)) {
            if (data.getLast_msg_list() != null) {
                if (position == data.getLast_msg_list().size()) {
                    holder.introduceTv.setText(R.string.past_story);
                    holder.introduceTv.setVisibility(View.VISIBLE);
                } else {
                    holder.introduceTv.setVisibility(View.GONE);
                }
            } else {
                if (position == 0) {
                    holder.introduceTv.setText(R.string.past_story);
                    holder.introduceTv.setVisibility(View.VISIBLE);
                } else {
                    holder.introduceTv.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /**
     * Row views looked up once per inflated row and reused through the view's tag.
     */
    private class ViewHolder {
        ImageView avatarIv; // 头像
        TextView titleTv; // TITLE
        TextView contentTv; // 内容
        TextView playTv; // 播放
        ImageView playIv; // 播放按钮
        TextView dateTv; // 日期
        TextView introduceTv; // 介绍
        RelativeLayout titleAndContentRL; // TITLE和CONTENT的布局
        RelativeLayout playRL; // 播放的布局
    }
}
