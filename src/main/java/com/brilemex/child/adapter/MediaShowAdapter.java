/*
 * Binds media-show works to cells inflated from item_media_show and handles praise taps on them.
 * Each bind picks a cover and shows a play icon for video or audio works. It also marks the praise
 * count selected when the signed-in member's uid appears in the work's upvote list. A tap on the
 * count runs praise, which asks isPraisedByMe again to choose between upvote and downvote and
 * sends the request through API. On success, praise passes the type, message id and position to
 * the PraiseHandler set by setmPraiseListener. The adapter does not change the item itself: the
 * count and upvote list change only when the data source is updated and the list redrawn.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

/**
 * The works of a media show as grid cells: cover, title and praise count. A tap on the praise
 * count praises the work, or takes the praise back when the member gave it; the fragment is told
 * which.
 */
public class MediaShowAdapter extends OneDataSourceAdapter<ResultMediaShow.Medias> {

    private static final String TAG = "childedu.MediaShowAdapter";

    private final Context mContext;
    /**
     * Used only in the log line in praise; the request does not carry it.
     */
    private final int mTypeId;
    /**
     * May stay null; praise then still sends the request but reports its success to no one.
     */
    private PraiseHandler mPraiseListener;

    public MediaShowAdapter(Context context, int typeId) {
        mContext = context;
        mTypeId = typeId;
    }

    public void setmPraiseListener(PraiseHandler praiseListener) {
        mPraiseListener = praiseListener;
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

    /**
     * Reads the member info from SharedPreferences on every call, so a row reflects the member
     * signed in at bind or tap time.
     */
    private boolean isPraisedByMe(ResultMediaShow.Medias item) {
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
        // No member, no uid or an empty upvote list each count as not praised.
        if (regInfo == null || Util.isNullOrNil(regInfo.uid) || Util.isNullOrNil(item.getUpvote_user())) {
            return false;
        }
        // The upvote list is a comma-separated uid string, and each piece is trimmed before the
        // compare, so "12, 34" matches uid "34".
        for (String uid : item.getUpvote_user().split(",")) {
            if (regInfo.uid.equals(uid.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media_show, parent, false);
            holder = new ViewHolder();
            holder.coverIv = (ImageView) convertView.findViewById(R.id.media_show_item_cover_iv);
            holder.playIv = (ImageView) convertView.findViewById(R.id.media_show_item_play_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.media_show_item_title_tv);
            holder.praiseTv = (TextView) convertView.findViewById(R.id.media_show_item_praise_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ResultMediaShow.Medias item = getDataSource().get(position);
        boolean isVideo = !Util.isNullOrNil(item.getVideo_link());
        // A video uses its own cover when it has one. Otherwise, and for every non-video work, the
        // image URL is used, so a video with an empty cover falls back to image_url.
        String cover = isVideo && !Util.isNullOrNil(item.getVideo_cover()) ? item.getVideo_cover() : item.getImage_url();
        if (!Util.isNullOrNil(cover)) {
            ImageLoader.getInstance().displayImage(cover, holder.coverIv, Utilities.getOptions());
        } else {
            // Cancels a load still pending for this recycled ImageView so it cannot overwrite the
            // cleared cover.
            ImageLoader.getInstance().cancelDisplayTask(holder.coverIv);
            holder.coverIv.setImageDrawable(null);
        }
        // The play icon marks both video works (non-empty link) and audio works (is_audio equal to
        // 1).
        holder.playIv.setVisibility(isVideo || item.getIs_audio() == 1 ? View.VISIBLE : View.GONE);
        holder.titleTv.setText(Util.nullAsNil(item.getTitle()));
        holder.praiseTv.setText(String.valueOf(item.getVote_count()));
        holder.praiseTv.setSelected(isPraisedByMe(item));
        // The listener is set again on every bind, so a tap on a recycled row acts on the item and
        // position bound last.
        holder.praiseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise(item, position);
            }
        });
        return convertView;
    }

    private void praise(final ResultMediaShow.Medias item, final int position) {
        // Decided at tap time from the current upvote list: if the member has already praised the
        // work, the tap takes the praise back.
        final String praiseType = isPraisedByMe(item) ? "downvote" : "upvote";
        Log.i(TAG, "praise %s type %s in %s", item.getMsg_id(), praiseType, mTypeId);
        API.handlePraiseInMediaShow(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext),
                item.getMsg_id(), praiseType, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultBase t) {
                        // The handler always gets true as its last argument here. failure never
                        // calls it and only shows the error message as a toast.
                        if (mPraiseListener != null) {
                            mPraiseListener.onPraiseListener(praiseType, item.getMsg_id(), position, true);
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                    }
                });
    }

    private static class ViewHolder {
        ImageView coverIv;
        ImageView playIv;
        TextView titleTv;
        TextView praiseTv;
    }
}
