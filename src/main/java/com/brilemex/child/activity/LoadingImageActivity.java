package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 绘本图片加载页：把 "image_urls"（以 "|" 分隔）的每一页图片先取到磁盘缓存，完成后按
 * "is_jump_to_dubbing_page" 打开配音页或配音展示页，附带收到的全部参数，然后关闭自己。
 */
public class LoadingImageActivity extends NewBaseActivity {

    private static final String TAG = "LoadingImageActivity";

    private TextView mProgressTv;

    private String[] mUrls;

    private int mLoaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("key_name")));
        mProgressTv = (TextView) findViewById(R.id.loading_image_progress_tv);
        String urls = Util.nullAsNil(getIntent().getStringExtra("image_urls"));
        mUrls = urls.length() == 0 ? new String[0] : urls.split("\\|");
        updateProgress();
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                for (String url : mUrls) {
                    try {
                        ImageLoader.getInstance().loadImageSync(url);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "load %s failed: %s", url, e.getMessage());
                    }
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoaded++;
                            updateProgress();
                            if (mLoaded == mUrls.length) {
                                openTarget();
                            }
                        }
                    });
                }
                if (mUrls.length == 0) {
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            openTarget();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_loading_image;
    }

    private void updateProgress() {
        mProgressTv.setText("正在加载绘本 " + mLoaded + "/" + mUrls.length);
    }

    private void openTarget() {
        if (isFinishing()) {
            return;
        }
        boolean toDubbing = getIntent().getBooleanExtra("is_jump_to_dubbing_page", false);
        Intent intent = new Intent(this, toDubbing ? DrawBooksDubbingActivity.class
                : DrawBooksDubbingShowActivity.class);
        intent.putExtras(getIntent());
        // A caller waiting for a result gets it from the page opened here.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
