/*
 * Binds a list of ThreadData posts to grid cells and handles their three tap targets. Cells are
 * recycled through a ViewHolder kept as the view's tag. Each cell shows the subject, the reply
 * count, the first attachment image and a praise figure. Tapping the cell opens
 * ForumDetailActivity, the share area goes through onBtnShare, and the praise area is routed to
 * the adapter's own onClick. mAlreadyIspraise, keyed by tid, is shared by getView and onClick. It
 * holds the figure to show for posts the server marks as praised or that were just praised, and it
 * blocks a second praise.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.Attachment;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyShowListAdapter extends OneDataSourceAdapter<ThreadData>
        implements OnClickListener {
    private static final String TAG = "childedu.PostListAdapter";
    private static final String ATTACHMENTPIC = ConstantCode.ATTACHMENTPIC;
    private Pattern mTopicPattern;
    private Pattern mHuatip;
    private ForegroundColorSpan mTopicRedSpan;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private Map<String, String> mAlreadyIspraise;

    public List<ThreadData> mThreadlist = getDataSource();

    public BabyShowListAdapter(Context context) {
        mTopicPattern = Pattern
                .compile("^[#＃][^#＃]{0,12}[#＃][^,.?!;，。？！；]{0,20}");
        mHuatip = Pattern.compile("^[#＃][^#＃]{0,12}[#＃]");
        mTopicRedSpan = new ForegroundColorSpan(Color.parseColor("#ff66ccff"));

        mContext = context;
        mAlreadyIspraise = new HashMap<String, String>();
        mImageLoader = ImageLoader.getInstance();
        mOptions = Utilities.getOptions();

    }

    @Override
    public void addData(List<ThreadData> data) {
        super.addData(data);
    }

    /**
     * Set in the constructor and used both to inflate cells and to start activities, so it must be
     * able to call startActivity.
     */
    private Context mContext;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holderTemp = null;

        // A null convertView means no recycled cell, so the layout is inflated and its views are
        // looked up once. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            holderTemp = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.baby_show_grid_item, null);

            holderTemp.title = (TextViewFixTouchConsume) convertView
                    .findViewById(R.id.baby_show_tv_subforum_list_title);
            holderTemp.replyNum = (TextView) convertView
                    .findViewById(R.id.baby_show_tv_subforum_list_reply_num);
            holderTemp.shareText = (TextView) convertView
                    .findViewById(R.id.baby_show_tv_home_post_share);
            holderTemp.shareLayout = (RelativeLayout) convertView
                    .findViewById(R.id.baby_show_re_home_post_share);
            holderTemp.praiseText = (TextView) convertView
                    .findViewById(R.id.baby_show_tv_home_post_ipraise);
            holderTemp.praiseLayout = (RelativeLayout) convertView
                    .findViewById(R.id.baby_show_re_home_post_ipraise);
            holderTemp.photo = (ImageView) convertView
                    .findViewById(R.id.baby_show_iv_photo_1_1);
            convertView.setTag(holderTemp);
        } else {
            holderTemp = (ViewHolder) convertView.getTag();
        }

        // Reads the list captured from getDataSource at construction, the same list getCount
        // sizes.
        final ThreadData threadData = mThreadlist.get(position);

        String ispraise = Util.nullAsNil(threadData.getIspraise());
        String sumpraise = Util.nullAsNil(threadData.getSumpraise());
        String views = Util.nullAsNil(threadData.getViews());
        String replies = Util.nullAsNil(threadData.getReplies());

        // The praise label starts as three times the view count: views "7" becomes "21". An empty
        // views string is left as is.
        if (views != null && !views.equals("")) {
            views = 3 * Util.getInt(views) + "";
        }
        holderTemp.praiseText.setText(Util.nullAsNil(views != null ? views : ""));
        holderTemp.replyNum.setText(replies);
        holderTemp.title.setText(threadData.getSubject());
        final List<Attachment> attachs = threadData.getAttachments();
        // Only the first attachment is shown. When there is none, the drawable is cleared so a
        // recycled cell does not keep the previous post's picture.
        if (attachs != null && attachs.size() > 0 && attachs.get(0) != null
                && !Util.isNullOrNil(attachs.get(0).getAttachment())) {
            mImageLoader.displayImage(ATTACHMENTPIC
                    + attachs.get(0).getAttachment(), holderTemp.photo,
                    mOptions);
        }else{
            holderTemp.photo.setImageDrawable(null);
        }

        // Final copy of the tripled figure for the click listener, sent to the detail screen as
        // the "views" extra.
        final String zan = views;
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开文章详细
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", threadData.getTid());
                i.putExtra("fid", threadData.getFid());
                i.putExtra("subject", threadData.getSubject());
                i.putExtra("views", zan);

                mContext.startActivity(i);
            }
        });
        // The share title is the subject passed through forumDataFilterQQCode. The content is the
        // raw subject, and the URL is SHARE_BASE_URL followed by the tid.
        holderTemp.shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享按键
                onBtnShare(Utilities.forumDataFilterQQCode(threadData.getSubject()),
                        threadData.getSubject(), ConstantCode.SHARE_BASE_URL
                                + threadData.getTid());
            }
        });


        // A server-side ispraise of "1" stores sumpraise under the tid. This overwrites any
        // earlier entry each time the cell binds.
        if (ispraise.equals("1")) {

            mAlreadyIspraise.put(threadData.getTid(), sumpraise);

        }
        // Any tid in the map shows the stored figure instead of the tripled views. For example,
        // views "7" with sumpraise "30" and ispraise "1" shows "30", not "21".
        if (mAlreadyIspraise.containsKey(threadData.getTid())) {
            holderTemp.praiseText.setText(mAlreadyIspraise.get(threadData
                    .getTid()));
        }

        // The tag carries the post so onClick can recover it from the clicked view alone.
        holderTemp.praiseLayout.setTag(mThreadlist.get(position));
        holderTemp.praiseLayout.setOnClickListener(this);

        return convertView;
    }

    @Override
    public int getCount() {
        return mThreadlist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    static class ViewHolder {
        RelativeLayout shareLayout;

        RelativeLayout praiseLayout;

        TextViewFixTouchConsume title;
        TextView replyNum;
        TextView praiseText, shareText;
        ImageView photo;
    }

    /**
     * ClickableSpan that also acts as a plain click listener, forwarding every click to the
     * wrapped listener.
     */
    class Clickable extends ClickableSpan implements OnClickListener {

        private final OnClickListener mListener;

        public Clickable(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * Pairs a long time with a string value.
     */
    public static class TimestampObject {
        long time;
        String value;

        public TimestampObject(long time, String value) {
            this.time = time;
            this.value = value;
        }
    }

    /**
     * Starts AlertShareActivity with the title, content and URL under the extras ShareTitle,
     * ShareContent and ShareUrl.
     */
    public void onBtnShare(String subject, String message, String shareUrl) {

        Intent i = new Intent(mContext, AlertShareActivity.class);
        i.putExtra("ShareTitle", subject);
        i.putExtra("ShareContent", message);
        i.putExtra("ShareUrl", shareUrl);

        mContext.startActivity(i);
    }

    @Override
    public void onClick(final View v) {

        // Only the praise layout registers this listener, and its tag is set to the ThreadData in
        // getView.
        final ThreadData threadData = (ThreadData)v.getTag();

        int i = v.getId();
        if (i == R.id.baby_show_re_home_post_ipraise) {
            // If not logged in, a "show_linshiRegBroadcastReceiver" broadcast is sent.
            // BaseTabActivity registers a receiver for that action while it is resumed.
            if (!Utilities.getLoginStatus(mContext)) {
                Log.e(TAG, "post_ipraise " + mContext);
                mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
            } else if (mAlreadyIspraise.containsKey(threadData.getTid())) {
                Utilities.showShortToast(mContext, "你已经点过赞了");
            } else {
                PluginUtil.mobclickAgentEvent(mContext, "click_like");
                // Baseline matching getView: three times views, or 0 when empty.
                final int views = TextUtils.isEmpty(threadData.getViews()) ? 0
                        : 3 * Util.getInt(threadData.getViews());
                new ForumBusiness(mContext).doLikePost(
                        threadData.getAuthorid(), threadData.getTid(),
                        new DataResponseCallBack() {

                            @Override
                            public void onSuccess(JSONObject obj) {
                                try {
                                    JSONArray jarr = obj
                                            .getJSONArray("inf");
                                    // An empty "inf" array counts as success. Any entries mean the
                                    // API refused, and its message is shown.
                                    if (jarr.length() == 0) {
                                        // v is the praise layout, so its label is found inside it.
                                        TextView tv = (TextView) v
                                                .findViewById(R.id.baby_show_tv_home_post_ipraise);
                                        // One more than the baseline: views "4" gives 12, so 13 is
                                        // shown and stored, and later taps are refused.
                                        int total = views + 1;
                                        mAlreadyIspraise.put(
                                                threadData.getTid(), total + "");
                                        tv.setText(total + "");
                                        Utilities
                                                .showShortToast(
                                                        mContext,
                                                        mContext.getString(R.string.operation_succeed));
                                    } else {
                                        Utilities.showShortToast(
                                                mContext,
                                                Utilities.getApiMsg(obj));
                                    }
                                } catch (JSONException e) {
                                    // A response without "inf" is only logged. The label and map
                                    // stay unchanged, so the user may try again.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }
}
