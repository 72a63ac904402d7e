/*
 * Draws one series' banner, name and description. Whichever of init and setData runs last does the
 * work through showData.
 */
package com.brilemex.child.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 系列简介: the series' picture, name and description. The detail screen hands the series over
 * when it has loaded, which may be before or after this page is built.
 */
public class SeriesIntroFragment extends BaseFragment {

    private static final String TAG = "childedu.SeriesIntroFragment";

    private ImageView mBannerIv;
    private TextView mNameTv;
    private TextView mDescTv;
    private ResultSchoolTypeInfoWithMedias.MediaTypeInfo mData;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_series_intro;
    }

    @Override
    public void init() {
        mBannerIv = (ImageView) mRootView.findViewById(R.id.series_intro_banner_iv);
        mNameTv = (TextView) mRootView.findViewById(R.id.series_intro_name_tv);
        mDescTv = (TextView) mRootView.findViewById(R.id.series_intro_desc_tv);
        // Covers data that arrived before the views existed.
        showData();
    }

    public void setData(ResultSchoolTypeInfoWithMedias.MediaTypeInfo data) {
        mData = data;
        showData();
    }

    private void showData() {
        // mNameTv stands for all three views, since init sets them together. If the data is
        // missing or the views are not yet found, showData waits for the other call.
        if (mData == null || mNameTv == null) {
            return;
        }
        // Falls back to the type name when the series name is empty.
        mNameTv.setText(Util.isNullOrNil(mData.getSeries_name()) ? Util.nullAsNil(mData.getType_name()) : mData.getSeries_name());
        mDescTv.setText(Util.nullAsNil(mData.getType_desc()));
        // Prefers banner_img and falls back to img_url. If both are empty, no load starts and the
        // view keeps whatever it showed before.
        String img = Util.isNullOrNil(mData.getBanner_img()) ? mData.getImg_url() : mData.getBanner_img();
        if (!Util.isNullOrNil(img)) {
            ImageLoader.getInstance().displayImage(img, mBannerIv, Utilities.getOptions());
        }
    }
}
