/*
 * Preloads a picture book's page images into the image loader's cache, then forwards to the
 * dubbing screen or the dubbing show. Each image load reports back through onePageDone, whether it
 * succeeded or failed. When the count reaches the number of URLs, openNext starts the target with
 * a copy of this screen's intent and finishes this screen. The forward-result flag hands this
 * screen's result target to the next screen.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads the pages of a picture book ("image_urls", "|" between them) into the image cache, then
 * opens the dubbing screen ("is_jump_to_dubbing_page") or the dubbing show with the same extras
 * and closes; a result goes on to the screen that opened this one.
 */
public class LoadingImageActivity extends NewBaseActivity {

    private static final String TAG = "childedu.LoadingImageActivity";

    private String[] mUrls;
    private int mDone = 0;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_loading_image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("key_name")));
        mProgressBar = (ProgressBar) findViewById(R.id.loading_image_pb);
        mProgressTv = (TextView) findViewById(R.id.loading_image_tv);
        String urls = Util.nullAsNil(getIntent().getStringExtra("image_urls"));
        // An empty string gives no URLs, not one empty URL, which split would otherwise produce.
        mUrls = urls.length() == 0 ? new String[0] : urls.split("\\|");
        // The bar's maximum is kept at 1 or more, so an empty book does not set a maximum of 0.
        mProgressBar.setMax(Math.max(1, mUrls.length));
        // There is nothing to load, so the screen moves straight on without waiting for callbacks.
        if (mUrls.length == 0) {
            openNext();
            return;
        }
        for (String url : mUrls) {
            // Success and failure both count as done, so a page that fails to load cannot stall
            // the screen; that page is simply not cached.
            ImageLoader.getInstance().loadImage(url, Utilities.getOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    onePageDone();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.w(TAG, "page not loaded: %s", imageUri);
                    onePageDone();
                }
            });
        }
    }

    private void onePageDone() {
        mDone++;
        mProgressBar.setProgress(mDone);
        mProgressTv.setText(mDone + "/" + mUrls.length);
        // This fires once, when the last callback arrives; the isFinishing check keeps a late
        // callback from opening the next screen twice.
        if (mDone == mUrls.length && !isFinishing()) {
            openNext();
        }
    }

    private void openNext() {
        boolean toDubbing = getIntent().getBooleanExtra("is_jump_to_dubbing_page", false);
        // Copying the intent passes every extra on unchanged, including msg_id, texts, dubbing_id
        // and item_1.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, toDubbing ? DrawBooksDubbingActivity.class : DrawBooksDubbingShowActivity.class);
        // With this flag, the next screen's result, such as an upload's RESULT_OK, goes to whoever
        // opened this loading screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
