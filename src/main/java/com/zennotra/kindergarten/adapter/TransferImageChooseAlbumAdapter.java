/*
 * Lists albums as destinations for moving one image, and moves the image when a row is tapped.
 * getView binds each album's cover, title and image count into a recycled row, and stores the row
 * position as the tag of the row layout. onClick reads that tag back, asks for confirmation, then
 * calls API.transferImageToAlbum with the image id given to the constructor. The request callback
 * shows a loading indicator in prepare and hides it in end. On success it sets RESULT_OK and
 * finishes the hosting activity, so the adapter's context must be an Activity.
 */
package com.zennotra.kindergarten.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 转移图片时选择目标相册的适配器.
 *
 */
public class TransferImageChooseAlbumAdapter extends
        OneDataSourceAdapter<ResultAlbumSingle.Album> implements View.OnClickListener {

    private static final String TAG = "childedu.TransferImageChooseAlbumAdapter";

    private Context mContext;
    /**
     * Id of the image to move; it is fixed for the adapter's lifetime and sent with every transfer
     * request, whichever album is chosen.
     */
    private int mSourceImgId;

    public TransferImageChooseAlbumAdapter(Context context, int sourceImgId) {
        mContext = context;
        mSourceImgId = sourceImgId;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return getDataSource().size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes whenever the data source is reordered.
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when the list offers no recycled view; a recycled view already
        // carries its ViewHolder as its tag, which saves the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the root element's layout_ attributes from the
            // XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_choose_album, null);

            viewHolder.coverImage = (ImageView) convertView
                    .findViewById(R.id.item_choose_album_cover_iv);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.item_choose_album_title_tv);
            viewHolder.countText = (TextView) convertView
                    .findViewById(R.id.item_choose_album_count_tv);
            viewHolder.arrowImage = (ImageView) convertView
                    .findViewById(R.id.item_choose_album_arrow_iv);
            viewHolder.selectCheckBox = (CheckBox) convertView
                    .findViewById(R.id.item_choose_album_checkbox);
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.item_choose_album_rl);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultAlbumSingle.Album model = getDataSource().get(position);
        // A null album leaves the row showing whatever the recycled view last held, with its old
        // click tag.
        if (model != null) {

            viewHolder.arrowImage.setVisibility(View.GONE);
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);

            // A missing or empty thumbnail URL falls back to the loading drawable, so a recycled
            // row does not keep another album's cover.
            if (!Util.isNullOrNil(model.getThumb())) {
                ImageLoader.getInstance().displayImage(model.getThumb(),
                        viewHolder.coverImage, Utilities.getOptions());
            } else {
                viewHolder.coverImage.setImageResource(R.drawable.iv_loading);
            }

            viewHolder.titleText.setText(Util.nullAsNil(model.getTitle()));
            // The count is followed by the character 张; for example, 12 is shown as "12张".
            viewHolder.countText.setText(model.getImage_count() + "张");

            // onClick finds the album through this position tag; it is reset on every bind so that
            // a recycled row points at its current item.
            viewHolder.itemLayout.setTag(position);
            viewHolder.itemLayout.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.item_choose_album_rl: {

            // Unboxes the Integer tag set in getView; only the row layout is given this listener,
            // and it always carries that tag.
            int position = (Integer) v.getTag();
            final ResultAlbumSingle.Album model = getDataSource().get(position);
            // Albums without a title are ignored, because the title fills the placeholder in the
            // confirmation message.
            if (model != null && !Util.isNullOrNil(model.getTitle())) {
                CustomDialog.Builder Builder = new CustomDialog.Builder(mContext);

                String message = String.format(mContext.getString(R.string.transfer_images_tips), Util.nullAsNil(model.getTitle()));
                Builder.setMessage(message);
                Builder.setTitle("");
                Builder.setPositiveButton(R.string.confirm,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();

                                // Only the confirm button sends the request, and it dismisses the
                                // dialog before the request starts; the user type comes from
                                // Utilities.getUtypeInSchool.
                                API.transferImageToAlbum(Utilities.getUtypeInSchool(mContext), mSourceImgId, model.getAlbum_id(), new CallBack<ResultBase>() {


                                    @Override
                                    public void prepare(String url, AjaxParams params) {

                                        TransferImageChooseAlbumAdapter.this
                                                .showCancelableLoadingProgress(
                                                        mContext, "");
                                    }

                                    @Override
                                    public void success(
                                            ResultBase result) {

                                        Log.v(TAG, "transferImageToAlbum success");

                                        Utilities.showShortToast(mContext, R.string.operation_succeed);

                                        // This sets the result and finishes the activity. It
                                        // throws ClassCastException if the context is not an
                                        // Activity.
                                        Intent it = new Intent();
                                        ((Activity) mContext).setResult(Activity.RESULT_OK, it);
                                        ((Activity) mContext).finish();
                                    }

                                    @Override
                                    public void failure(int errorNo,
                                            AppException error) {

                                        // On failure the activity stays open and the error's
                                        // message is shown as a toast; end still closes the
                                        // loading indicator.
                                        Utilities.showShortToast(mContext, error.getErrorMessage());
                                        Log.v(TAG, "transferImageToAlbum failure, code = %s, msg = %s", error.getCode(), error.getErrorMessage());
                                    }

                                    @Override
                                    public void end() {

                                        // Hides the indicator shown in prepare; end follows both
                                        // success and failure.
                                        TransferImageChooseAlbumAdapter.this.dismissLoadingProgress(mContext);                                }
                                });

                            }
                        });

                Builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });

                CustomDialog dialog = Builder.create();
                // Taps outside the dialog do not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Holds a row's child views and is stored as that row's tag, so a recycled row does not repeat
     * its findViewById lookups.
     */
    private class ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView countText;
        ImageView arrowImage;
        CheckBox selectCheckBox;
        RelativeLayout itemLayout;
    }

}
