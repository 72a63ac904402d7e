package com.brilemex.child.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The pictures of a new post in a row: each item is a map whose "image" is the Bitmap shown (the
 * last one is the "+" that adds a picture) and whose "aid" is the uploaded attachment id.
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {

    private static final String TAG = "childedu.HorizontalScrollViewAdapter";

    private Context mContext;
    private List<Map<String, Object>> mData;

    public HorizontalScrollViewAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
        iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setPadding(4, 4, 4, 4);
        Object image = mData.get(position).get("image");
        if (image instanceof Bitmap) {
            iv.setImageBitmap((Bitmap) image);
        } else {
            iv.setImageDrawable(null);
        }
        return iv;
    }
}
