/*
 * Shows a list of announcement-style entries (image, title, time, HTML content and an optional
 * delete label) and handles taps on them. getView binds each row and stores its position under
 * R.id.tag_position on both the row and its delete label, with this adapter as the click listener
 * for both; onClick reads that position back to find the entry. A row tap opens the entry's jump
 * URL in a web view. A delete tap asks for confirmation and calls the delete API; on success it
 * drops the entry from the list and removes the cache entry named by the constructor's key. The
 * manager flag decides whether delete labels are shown.
 */
package com.zennotra.kindergarten.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultMedicineOrMailbox;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

public class ActivitiesOrBulletinAdapter extends
        OneDataSourceAdapter<ResultMedicineOrMailbox.MedicineOrMailbox> implements View.OnClickListener {
    private static final String TAG = "childedu." + ActivitiesOrBulletinAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * When true, every row's image view is set to GONE, though the image is still loaded into it
     * first.
     */
    private boolean mIsHideImage;
    /**
     * Read only in getView. The setter does not refresh the list, so rows already on screen keep
     * their old delete visibility until they are rebound, for example after notifyDataSetChanged.
     */
    private boolean mIsManager;
    /**
     * Key of the ACache entry removed after a successful delete; a null or empty key skips the
     * removal.
     */
    private String mCacheKey;

    public ActivitiesOrBulletinAdapter(Context context, boolean isHideImage, String cacheKey) {
        mContext = context;
        mIsHideImage = isHideImage;
        mCacheKey = cacheKey;
    }

    public void setmIsManager(boolean isManager) {
        mIsManager = isManager;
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
        // The row position serves as the id, so ids are not stable across removals: after deleting
        // position 2, the entry formerly at 3 reports id 2.
        return position;
    }

    //@formatter:off
    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     * 
     * item_activities_or_bulletin.xml
     */
    //@formatter:on
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its plain tag. The position is stored
        // under the separate key tag_position so the two tags don't collide.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activities_or_bulletin, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_activities_or_bulletin_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_activities_or_bulletin_title_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_activities_or_bulletin_time_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.item_activities_or_bulletin_content_tv);
            holder.deleteView = (TextView) convertView.findViewById(R.id.item_activities_or_bulletin_delete_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ResultMedicineOrMailbox.MedicineOrMailbox item = getDataSource().get(position);
        if (item != null) {
            // Entries without an image URL show a local default drawable, and setting it
            // explicitly also replaces any image left in a recycled row.
            if (!Util.isNullOrNil(item.getImage_url())) {
                ImageLoader.getInstance().displayImage(
                        item.getImage_url(), holder.imageView, Utilities.getOptions());
            } else {
                holder.imageView.setImageResource(R.drawable.ic_story_show_default);
            }
            if (mIsHideImage) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
            }
            if (mIsManager) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.titleView.setText(Html.fromHtml(Util.nullAsNil(item.getTitle())));
            // The send time is shifted by the local time-zone offset before showDateInfo formats
            // it.
            holder.timeView.setText(Utilities.showDateInfo(item.getSend_time() + Utilities.getTimeZoneOffset()));
            Spanned htmlSpanned = Html.fromHtml(Util.nullAsNil(item.getContent()));
            // Content whose HTML renders to nothing but whitespace, such as "<br>", falls back to
            // a tap-to-see hint instead of a blank line.
            if (htmlSpanned == null || Util.isNullOrNil(htmlSpanned.toString().trim())) {
                holder.contentView.setText(mContext.getString(R.string.tips_click_to_see));
            } else {
                holder.contentView.setText(htmlSpanned);
            }
            // Both the delete label and the row are tagged with the current position on every
            // bind, because a recycled view would otherwise keep the position of the row it last
            // showed.
            holder.deleteView.setTag(R.id.tag_position, position);
            holder.deleteView.setOnClickListener(this);
            convertView.setTag(R.id.tag_position, position);
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        final int position = (Integer) view.getTag(R.id.tag_position);
        // The bound check skips a position recorded before the list shrank, e.g. a tag of 5 after
        // a delete left only 5 entries (indices 0 to 4).
        if (position < 0 || position >= getDataSource().size()) {
            return;
        }
        final ResultMedicineOrMailbox.MedicineOrMailbox item = getDataSource().get(position);
        if (item != null) {
            // Clicks are told apart by view id: only the delete label has
            // item_activities_or_bulletin_delete_tv, and any other click reaching here came from
            // the row itself.
            if (view.getId() == R.id.item_activities_or_bulletin_delete_tv) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(mContext.getString(R.string.delete_confirm_tips));
                builder.setTitle("");
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The position and item are captured at click time; success removes that
                        // item from the list.
                        API.deleteActivitiesOrBulletin(Utilities.getUtypeInSchool(mContext), item.getMsg_id(),
                                new CallBack<ResultBase>() {
                                    @Override
                                    public void prepare(String url, AjaxParams params) {
                                        // Paired with dismissLoadingProgress in end().
                                        showCancelableLoadingProgress(mContext, mContext.getString(R.string.delete));
                                    }

                                    @Override
                                    public void success(ResultBase t) {
                                        Log.i(TAG, "deleteActivitiesOrBulletin success");
                                        Utilities.showShortToast(mContext, mContext.getString(R.string.delete_success));
                                        // Removal is by object, not by index, so it still hits the
                                        // right entry if positions shifted while the request was
                                        // running.
                                        getDataSource().remove(item);
                                        notifyDataSetChanged();
                                        // Drops the cached copy stored under the constructor's
                                        // key, which may still hold the deleted entry.
                                        if (!Util.isNullOrNil(mCacheKey)) {
                                            ApplicationHolder.getInstance().getACache().remove(mCacheKey);
                                        }
                                    }

                                    @Override
                                    public void failure(int retCode, AppException e) {
                                        Log.e(TAG, "deleteActivitiesOrBulletin failure, code = " + e.getCode()
                                                + "; errormsg = " + e.getErrorMessage());
                                        // The server's error message is shown as is, and the list
                                        // and cache stay unchanged.
                                        Utilities.showShortToast(mContext, e.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {
                                        dismissLoadingProgress(mContext);
                                    }
                                });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                CustomDialog dialog = builder.create();
                // Touches outside the dialog do not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                // An empty title is passed, and the entry's jump URL is opened as given.
                UIUtil.openWebView(mContext, "", item.getJump_url());
            }
        }
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
        TextView deleteView;
    }
}
