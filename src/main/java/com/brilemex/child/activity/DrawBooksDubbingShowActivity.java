/*
 * Plays a saved dubbing page by page. The page list comes from API.getDubbingImageSoundData for
 * the "dubbing_id" extra. showPage and playPage call each other in a chain: showing a page starts
 * its recording, and the end of that recording (or a failure to set it up) shows the next page.
 * One MediaPlayer is held at a time in mPlayer and is released before the next one is made.
 * Playback is paused in onPause, and a tap on the picture resumes it.
 */
package com.brilemex.child.activity;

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
 * 配音欣赏: a dubbing ("dubbing_id") of a picture book played page by page, each page's picture and
 * text ("texts", "|" between them) shown while its recording plays; the next page follows when
 * a recording ends. A tap on the picture pauses or goes on.
 */
public class DrawBooksDubbingShowActivity extends NewBaseActivity {

    private static final String TAG = "childedu.DrawBooksDubbingShowActivity";

    private ImageView mPageIv;
    private TextView mTextTv;
    private TextView mIndexTv;
    /**
     * Filled once, from the server's reply; showPage indexes into this list.
     */
    private final List<ResultImageSoundData.ImageSoundData.ImageAndSound> mPages =
            new ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>();
    /**
     * Page texts by index; the empty default lets showPage fall back to "" when no texts were
     * given.
     */
    private String[] mTexts = new String[0];
    /**
     * The page now shown; the completion and error paths add one to it to move on.
     */
    private int mCurrent = 0;
    /**
     * Null when no recording is loaded, for example before the data arrives, after a failure, or
     * for a page with no link.
     */
    private MediaPlayer mPlayer;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_dubbing_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(Util.nullAsNil(getIntent().getStringExtra("key_name")));
        mPageIv = (ImageView) findViewById(R.id.draw_books_show_page_iv);
        mTextTv = (TextView) findViewById(R.id.draw_books_show_text_tv);
        mIndexTv = (TextView) findViewById(R.id.draw_books_show_index_tv);
        String texts = getIntent().getStringExtra("texts");
        if (!Util.isNullOrNil(texts)) {
            // The pipe is escaped because split takes a regex; "a|b|c" gives three page texts.
            mTexts = texts.split("\\|");
        }
        mPageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any recording is loaded, or on a page without one, does nothing.
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        // A missing extra requests dubbing id 0.
        getData(getIntent().getIntExtra("dubbing_id", 0));
    }

    private void getData(int dubbingId) {
        API.getDubbingImageSoundData(Utilities.getUtypeInSchool(this), dubbingId, new CallBack<ResultImageSoundData>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultImageSoundData t) {
                // A null or empty reply at any level leaves the screen with no pages, and only a
                // toast is shown.
                if (t == null || t.getData() == null || t.getData().getList() == null || t.getData().getList().isEmpty()) {
                    Utilities.showShortToast(DrawBooksDubbingShowActivity.this, "暂无配音");
                    return;
                }
                mPages.addAll(t.getData().getList());
                showPage(0);
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(DrawBooksDubbingShowActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    private void showPage(int index) {
        // Walking past the last page ends the chain. Checking isFinishing keeps a late completion
        // callback from starting a new player on a closing screen.
        if (index >= mPages.size() || isFinishing()) {
            return;
        }
        mCurrent = index;
        ResultImageSoundData.ImageSoundData.ImageAndSound page = mPages.get(index);
        ImageLoader.getInstance().displayImage(page.getImage_url(), mPageIv, Utilities.getOptions());
        // With fewer texts than pages, the extra pages show an empty text; for example, 8 texts
        // for 10 pages leaves pages 9 and 10 blank.
        mTextTv.setText(index < mTexts.length ? mTexts[index] : "");
        // One-based counter; index 2 of 10 pages shows "3/10".
        mIndexTv.setText((index + 1) + "/" + mPages.size());
        playPage(page.getDubbing_link());
    }

    private void playPage(String link) {
        // The previous page's player is released first, so only one MediaPlayer exists at a time.
        releasePlayer();
        // An empty link leaves the page shown with mPlayer null, and no completion arrives to move
        // on.
        if (Util.isNullOrNil(link)) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(link);
            // With prepareAsync, playback can only start here, once preparing is done.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // The end of each recording shows the next page, which in turn plays it; this is what
            // drives the whole book.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    showPage(mCurrent + 1);
                }
            });
            // Preparing asynchronously keeps loading a network link off the main thread.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play page %s fail, %s", mCurrent, e.getMessage());
            releasePlayer();
            Utilities.showShortToast(DrawBooksDubbingShowActivity.this, "播放失败");
            showPage(mCurrent + 1);
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is only paused here; nothing restarts it on return, so the member taps the
        // picture to go on.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the base teardown, so no completion callback can outlive
        // the screen's player.
        releasePlayer();
        super.onDestroy();
    }
}
