/*
 * Shows a list of pictures as full-screen pages you swipe through. The "pic_urls" extra is parsed
 * once in onCreate into two lists of the same length, one of image sources and one of summaries.
 * The pager adapter and the index and summary labels both read those lists. Each page loads its
 * image through the shared ImageLoader, using options built from the intent flags.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.zennotra.kindergarten.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览：全屏左右翻看一组图片。
 * "pic_urls" is a JSON array of {"attachment": url or path, "summary": text}; "position" is the
 * page to open on; "is_local_file" marks the attachments as local file paths; "isHightQuality"
 * shows each image at its full size. A tap on a picture closes the screen.
 */
public class PicViewPagerActivity extends BaseActivity {

    private static final String TAG = "childedu.PicViewPagerActivity";

    private ViewPager mViewPager;
    private TextView mIndexTv;
    private TextView mSummaryTv;

    private List<String> mPicUrls = new ArrayList<String>();
    private List<String> mSummaries = new ArrayList<String>();
    private boolean mIsLocalFile;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_view_pager);
        mViewPager = (ViewPager) findViewById(R.id.pic_view_pager_vp);
        mIndexTv = (TextView) findViewById(R.id.pic_view_pager_index_tv);
        mSummaryTv = (TextView) findViewById(R.id.pic_view_pager_summary_tv);

        mIsLocalFile = getIntent().getBooleanExtra("is_local_file", false);
        boolean isHighQuality = getIntent().getBooleanExtra("isHightQuality", false);
        // Images are always cached in memory, but only remote ones go to disk, since a local file
        // needs no disk copy. Without "isHightQuality", images are decoded at a power-of-two
        // downsample to save memory.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(!mIsLocalFile)
                .imageScaleType(isHighQuality ? ImageScaleType.NONE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

        try {
            // If the extra is missing or malformed, the parse throws and the exception is caught
            // and logged, so the pager may come up with fewer pictures or none.
            JSONArray arr = new JSONArray(Util.nullAsNil(getIntent().getStringExtra("pic_urls")));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                // optString never throws, and both adds run for each entry, so mPicUrls and
                // mSummaries stay the same length and the same index refers to one picture in
                // both.
                mPicUrls.add(obj.optString("attachment"));
                mSummaries.add(obj.optString("summary"));
            }
        } catch (Exception e) {
            Log.e(TAG, "bad pic_urls: %s", e.getMessage());
        }

        mViewPager.setAdapter(new PicPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range start page falls back to the first one. For example, with 3 pictures and
        // a "position" of 5, the pager opens on page 0.
        int position = getIntent().getIntExtra("position", 0);
        if (position < 0 || position >= mPicUrls.size()) {
            position = 0;
        }
        mViewPager.setCurrentItem(position, false);
        // Called directly because ViewPager fires onPageSelected only when the item changes, so
        // opening on page 0 would otherwise leave the labels blank.
        showIndex(position);
    }

    private void showIndex(int position) {
        if (mPicUrls.isEmpty()) {
            mIndexTv.setText("");
            mSummaryTv.setText("");
            return;
        }
        // The label is one-based. For example, page index 0 of 3 pictures shows "1/3".
        mIndexTv.setText((position + 1) + "/" + mPicUrls.size());
        mSummaryTv.setText(mSummaries.get(position));
    }

    private String getImageUri(int position) {
        String url = mPicUrls.get(position);
        if (mIsLocalFile || url.startsWith("/")) {
            return ImageDownloader.Scheme.FILE.wrap(url);
        }
        return url;
    }

    private class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPicUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ImageView is itself the page key. instantiateItem returns it, isViewFromObject
            // compares by identity, and destroyItem removes that same view.
            ImageView iv = new ImageView(PicViewPagerActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setTag(mPicUrls.get(position));
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(getImageUri(position), iv, mOptions);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
