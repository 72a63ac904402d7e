package com.brilemex.child.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本配音展示：取 "dubbing_id" 的每页图片和配音，一页一页显示并播放配音，放完一页自动翻到下一页。
 * "我也要配音" 打开配音页（或图片未缓存时先到加载页），参数和进来时一样。
 */
public class DrawBooksDubbingShowActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "DrawBooksDubbingShowActivity";

    private ImageView mImageIv;

    private TextView mTextTv, mPageTv;

    private final List<ResultImageSoundData.ImageSoundData.ImageAndSound> mPages =
            new ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>();

    private String[] mTexts = new String[0];

    /** the book's page images ("image_urls"), for pages whose dubbing names no image */
    private String[] mImages = new String[0];

    private int mCurrentPage = 0;

    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("key_name")));
        mImageIv = (ImageView) findViewById(R.id.draw_books_dubbing_show_iv);
        mTextTv = (TextView) findViewById(R.id.draw_books_dubbing_show_text_tv);
        mPageTv = (TextView) findViewById(R.id.draw_books_dubbing_show_page_tv);
        findViewById(R.id.draw_books_dubbing_show_previous_btn).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_show_next_btn).setOnClickListener(this);
        findViewById(R.id.draw_books_dubbing_show_dub_btn).setOnClickListener(this);
        String images = getIntent().getStringExtra("image_urls");
        if (!Util.isNullOrNil(images)) {
            mImages = images.split("\\|");
        }
        String texts = getIntent().getStringExtra("texts");
        if (!Util.isNullOrNil(texts)) {
            mTexts = texts.split("\\|");
        }
        getData();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_dubbing_show;
    }

    private void getData() {
        int dubbingId = getIntent().getIntExtra("dubbing_id", 0);
        API.getDubbingImageSoundData(Utilities.getUtypeInSchool(this), dubbingId,
                new CallBack<ResultImageSoundData>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingProgress();
                    }

                    @Override
                    public void success(ResultImageSoundData t) {
                        if (t.getData() != null && t.getData().getList() != null) {
                            mPages.addAll(t.getData().getList());
                        }
                        showPage(0);
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.e(TAG, "getDubbingImageSoundData failure %s", e.getErrorMessage());
                        Utilities.showShortToast(DrawBooksDubbingShowActivity.this, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }

    private void showPage(int page) {
        if (page < 0 || page >= mPages.size()) {
            return;
        }
        mCurrentPage = page;
        ResultImageSoundData.ImageSoundData.ImageAndSound item = mPages.get(page);
        String image = item.getImage_url();
        if (Util.isNullOrNil(image) && page < mImages.length) {
            image = mImages[page];
        }
        ImageLoader.getInstance().displayImage(image, mImageIv);
        mTextTv.setText(page < mTexts.length ? mTexts[page] : "");
        mPageTv.setText((page + 1) + "/" + mPages.size());
        play(item.getDubbing_link());
    }

    private void play(String link) {
        stopPlay();
        if (Util.isNullOrNil(link)) {
            return;
        }
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(link);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showPage(mCurrentPage + 1);
                }
            });
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "play %s failed: %s", link, e.getMessage());
        }
    }

    private void stopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.draw_books_dubbing_show_previous_btn) {
            showPage(mCurrentPage - 1);
        } else if (v.getId() == R.id.draw_books_dubbing_show_next_btn) {
            showPage(mCurrentPage + 1);
        } else if (v.getId() == R.id.draw_books_dubbing_show_dub_btn) {
            stopPlay();
            Intent intent = new Intent(this, Utilities.isAllImageExistInDiskCache(
                    getIntent().getStringExtra("image_urls")) ? DrawBooksDubbingActivity.class
                    : LoadingImageActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("is_jump_to_dubbing_page", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        stopPlay();
        super.onDestroy();
    }
}
