/*
 * Shows the albums of a class, except the album the passed image already sits in, in a
 * pull-to-refresh list so that one album can be picked for the image. onCreate reads the class id,
 * the image and the album type from the Intent, sets up the adapter and the list, posts a first
 * load and hooks up pull-down (reload page 1) and pull-up (load the next page). getData serves a
 * page from the cache or fetches it through API.getAlbum, caching non-empty first pages;
 * updateUIByData then resets or extends the adapter and decides whether more pages exist.
 * mCurrentPage, mHasNextPage, mLatestAlbumId and mIsPullDownRefresh carry the paging state between
 * these calls.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAlbumImage;
import com.brilemex.child.entity.ResultAlbumSingle;
import com.brilemex.child.entity.ResultAlbums;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.adapter.TransferImageChooseAlbumAdapter;

import net.tsz.afinal.http.AjaxParams;

public class TransferImageChooseAlbumActivity extends NewBaseActivity {

    private static final String TAG = "childedu.TransferImageChooseActivity";
    /**
     * Prefix of the cache key; getData appends the image's album id and the page number, so album
     * 42, page 1 gives class_album_42_1.
     */
    private static final String CACHE_KEY = "class_album_";

    private Context mContext;
    private PullToRefreshListView mListView;
    private TextView mTipTv;
    private TransferImageChooseAlbumAdapter mAdapter;
    /**
     * mCurrentPage is the page number of the last non-empty server response, and pull-up requests
     * mCurrentPage + 1; mAlbumType goes unchanged into API.getAlbum.
     */
    private int mCurrentPage = 1, mAlbumType;
    /**
     * mLatestAlbumId keeps the id of the first album from the last non-empty page 1, so a later
     * reload can tell whether anything new arrived; it starts at 0.
     */
    private int mClassId, mLatestAlbumId;
    /**
     * The image being moved: its img_id goes to the adapter, and its album_id keys the cache and
     * filters that album out of the list.
     */
    private ResultAlbumImage.AlbumImage mAlbumImage;
    /**
     * mHasNextPage stays false until a first page reports is_continue == 1, so a pull-up before
     * then only shows the last-page toast.
     */
    private boolean mHasNextPage, mIsPullDownRefresh;

    @Override
    protected int getContainerLayout() {

        return R.layout.activity_transfer_image_choose_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.choose_album);
        mClassId = getIntent().getIntExtra("class_id", 0);
        mAlbumImage = (ResultAlbumImage.AlbumImage) getIntent().getSerializableExtra("item");
        mAlbumType = getIntent().getIntExtra("key_album_type", 0);

        // Without a class id or an image, the views are never looked up and no load is started, so
        // only the header is set.
        if (mClassId == 0 || mAlbumImage == null)
            return;

        mTipTv = (TextView) findViewById(R.id.transfer_image_choose_album_tips_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.transfer_image_choose_album_lv);
        // BOTH turns on pull-down and pull-up, which reach the two listener methods below.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new TransferImageChooseAlbumAdapter(mContext, mAlbumImage.getImg_id());
        mListView.setAdapter(mAdapter);

        // The first load is posted 100 ms after onCreate. It may use the cache and shows the
        // loading dialog. It also sets mIsPullDownRefresh, which later pull-downs keep and only a
        // pull-up clears.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {

                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                getData(false, 1, true);
            }
        }, 100);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-down always skips the cache and reloads page 1 without a dialog;
                // updateUIByData then clears the adapter before adding the new data.
                getData(true, 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                mIsPullDownRefresh = false;
                Log.i(TAG, "onPullUpToRefresh");
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // With no next page, no request runs whose end() would stop the indicator,
                        // so it is stopped here by hand.
                        if (!mHasNextPage) {
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                            mListView.onRefreshComplete();
                        }
                        else {
                            // Forced, so later pages never come from the cache; only page 1 is
                            // ever written to it.
                            getData(true, mCurrentPage + 1, false);
                        }
                    }
                }, 50);
            }
        });
    }

    /**
     * getData always reads the cache first, but it uses the cached page only when forcedRefresh is
     * false and the entry has data. A failed cache read is logged and treated as a miss.
     * showLoadingDlg only decides whether prepare() shows the dialog.
     */
    @SuppressWarnings("unchecked")
    private void getData(final boolean forcedRefresh, final int dataPage, final boolean showLoadingDlg) {

        ResultAlbums data = null;

        try {
            data = (ResultAlbums) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mAlbumImage.getAlbum_id() + "_" + dataPage);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first posted load passes false, so only that load can be answered from the
        // cache.
        if (forcedRefresh || data == null || data.getData() == null) {
            Log.i(TAG, "getData from net");
            API.getAlbum(1, Utilities.getUtypeInSchool(mContext), false,
                    mAlbumType, mClassId, dataPage, new CallBack<ResultAlbums>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {

                            if (showLoadingDlg) {
                                showCancelableLoadingProgress();
                            }
                        }

                        @Override
                        public void success(ResultAlbums t) {

                            if (t != null && t.getData() != null) {

                                Log.i(TAG, "getAlbum success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());

                                // An empty page leaves mCurrentPage as it was, so after an empty
                                // page 3 the next pull-up asks for page 3 again.
                                if (t.getData().size() > 0) {
                                    mCurrentPage = t.getPage();
                                }

                                if (t.getData().size() > 0 && dataPage == 1) {
                                    // first page is cached for 15 minutes
                                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mAlbumImage.getAlbum_id() + "_" + dataPage, t, 900);

                                    // The toast appears when the first album of the new page 1 has
                                    // the same id as the first album of the previous page 1, which
                                    // is taken to mean nothing new arrived.
                                    if (mIsPullDownRefresh && mLatestAlbumId == t.getData().get(0).getAlbum_id()) {
                                        Utilities.showShortToast(mContext, R.string.no_latest_message);
                                    }

                                    mLatestAlbumId = t.getData().get(0).getAlbum_id();
                                }

                                // Also called for an empty list, so a first page with no albums
                                // still clears the adapter and shows the tip.
                                updateUIByData(t, dataPage);
                            }
                            else {
                                Log.i(TAG, "getAlbum success, but data null");
                                // A null body or a null list only shows this toast; end() still
                                // closes the dialog and the pull indicator.
                                Utilities.showLongToast(mContext, R.string.no_album_info);
                            }
                        }

                        @Override
                        public void failure(int errorNo, AppException e) {

                            Log.e(TAG, "getAlbum failure");
                            // Only the message from the AppException is shown; the cleanup is left
                            // to end().
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }

                        @Override
                        public void end() {

                            // end() runs after success and after failure, so both outcomes close
                            // the dialog and stop the pull indicator here.
                            dismissLoadingProgress();
                            mListView.onRefreshComplete();
                        }
                    });
        }
        else {
            Log.i(TAG, "getData hit cache");
            // No request runs on this path, so end() and its cleanup never run here.
            updateUIByData(data, dataPage);
        }
    }

    /**
     * A response counts as a first page if the server says page 1 or page 1 was asked for; in that
     * case the adapter is cleared and mHasNextPage is set from is_continue. Later pages can only
     * turn mHasNextPage off, never on.
     */
    private void updateUIByData(ResultAlbums t, int dataPage) {

        if (t != null && t.getData() != null) {
            if (t.getPage() == 1 || dataPage == 1) {

                // The count is taken before the image's own album is removed, so a class whose
                // only album holds the image shows the tip instead of a list.
                if (t.getData().size() <= 1) {
                    mListView.setVisibility(View.GONE);
                    mTipTv.setVisibility(View.VISIBLE);
                }
                else {
                    mListView.setVisibility(View.VISIBLE);
                    mTipTv.setVisibility(View.GONE);
                }

                // Clearing before the add below makes a first page replace the list, while later
                // pages are appended.
                mAdapter.clear();

                if (t.getIs_continue() == 1) {
                    this.mHasNextPage = true;
                }
                else {
                    this.mHasNextPage = false;
                }
            }
            else {
                if (t.getIs_continue() == 0) {
                    this.mHasNextPage = false;
                }
            }

            // remove the album the image already belongs to
            for (int i = 0; i < t.getData().size(); i++) {
                ResultAlbumSingle.Album album = t.getData().get(i);
                if (album != null) {
                    if (album.getAlbum_id() == mAlbumImage.getAlbum_id()) {
                        t.getData().remove(album);
                    }
                }
            }

            // Adds the filtered page; after a first-page clear it becomes the whole list.
            mAdapter.addData(t.getData());
        }
    }
}
