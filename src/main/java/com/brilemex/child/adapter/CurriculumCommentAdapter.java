/*
 * Binds each comment in the inherited data source to a row through a cached ViewHolder, showing
 * nickname, rating, text, formatted time and avatar. A delete link appears only on rows whose uid
 * matches the uid in the member info read from shared preferences. Tapping it calls
 * API.deleteMediaCommentInSeriesId with the member's school user type, the series id and the
 * comment id. On success the cached first page is removed and the UpdateListener, if set, is told
 * to refresh.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMediaCommentInATypeId;
import com.brilemex.child.fragment.SeriesCommentFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

/**
 * The comments on a series: writer, stars, text and time. The member's own comments can be
 * deleted; the cached first page is then dropped and the list is told to load again.
 */
public class CurriculumCommentAdapter extends OneDataSourceAdapter<ResultMediaCommentInATypeId.Data.Comment> {

    private static final String TAG = "childedu.CurriculumCommentAdapter";

    private final Context mContext;
    /**
     * Sent with every delete request to name the series the comment belongs to.
     */
    private final int mSeriesId;
    /**
     * Base of the cache keys; the first page is stored under this key followed by "_1", the only
     * entry this class removes.
     */
    private final String mCacheKey;
    /**
     * May stay null, in which case a successful delete only drops the cache and the list is not
     * refreshed from here.
     */
    private SeriesCommentFragment.UpdateListener mUpdateListener;

    public CurriculumCommentAdapter(Context context, int seriesId, String cacheKey) {
        mContext = context;
        mSeriesId = seriesId;
        mCacheKey = cacheKey;
    }

    public void setmUpdateListener(SeriesCommentFragment.UpdateListener updateListener) {
        mUpdateListener = updateListener;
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
        ViewHolder holder;
        // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_curriculum_comment, parent, false);
            holder = new ViewHolder();
            holder.avatarIv = (ImageView) convertView.findViewById(R.id.curriculum_comment_item_avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.curriculum_comment_item_name_tv);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.curriculum_comment_item_rating_rb);
            holder.contentTv = (TextView) convertView.findViewById(R.id.curriculum_comment_item_content_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.curriculum_comment_item_time_tv);
            holder.deleteTv = (TextView) convertView.findViewById(R.id.curriculum_comment_item_delete_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the delete listener below captures the comment for this position.
        final ResultMediaCommentInATypeId.Data.Comment comment = getDataSource().get(position);
        holder.nameTv.setText(Util.nullAsNil(comment.getNickname()));
        holder.ratingBar.setRating(comment.getRating());
        holder.contentTv.setText(Util.nullAsNil(comment.getContent()));
        // A dateline of zero or less shows no time instead of a formatted date.
        holder.timeTv.setText(comment.getDateline() > 0 ? Utilities.showDateInfo(comment.getDateline()) : "");
        if (!Util.isNullOrNil(comment.getAvatar())) {
            ImageLoader.getInstance().displayImage(comment.getAvatar(), holder.avatarIv, Utilities.getAvatarOptions(true));
        } else {
            // Passing a null URI hands the empty case to the loader too, so a recycled row does
            // not keep the previous comment's avatar.
            ImageLoader.getInstance().displayImage(null, holder.avatarIv, Utilities.getAvatarOptions(true));
        }
        // Member info is read again for every row bind; a null member or an empty uid hides the
        // delete link on all rows.
        RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
        boolean isMine = regInfo != null && !Util.isNullOrNil(regInfo.uid) && regInfo.uid.equals(comment.getUid());
        holder.deleteTv.setVisibility(isMine ? View.VISIBLE : View.GONE);
        // The listener is reset on every bind, so a recycled row deletes the comment now at its
        // position, not the one it showed before.
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteComment(comment);
            }
        });
        return convertView;
    }

    private void deleteComment(ResultMediaCommentInATypeId.Data.Comment comment) {
        API.deleteMediaCommentInSeriesId(Utilities.getUtypeInSchool(mContext), mSeriesId, comment.getComment_id(),
                new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultBase t) {
                        Log.i(TAG, "deleteComment success");
                        // Only the first cached page is dropped; for a key K this removes "K_1"
                        // and leaves any other cached entries as they are.
                        ApplicationHolder.getInstance().getACache().remove(mCacheKey + "_1");
                        // The cache entry is removed before the listener runs, so a reload it
                        // triggers cannot read the stale first page.
                        if (mUpdateListener != null) {
                            mUpdateListener.onUpdate();
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        // On failure the list and cache stay as they are, and only the server's
                        // message is shown.
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                    }
                });
    }

    private static class ViewHolder {
        ImageView avatarIv;
        TextView nameTv;
        RatingBar ratingBar;
        TextView contentTv;
        TextView timeTv;
        TextView deleteTv;
    }
}
