/*
 * Lets the user pick one of eight gifts in a grid and send it to a show message. A tap on a cell
 * stores its gift code in mSelectedCode and redraws the grid, so only that cell is highlighted.
 * The send button posts the code together with the message id and the dubbing flag from the
 * intent. Nothing is sent until a gift has been chosen.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 送礼物：给一条秀（"msg_id"）送一件礼物；配音作品的调用方另带 "dubbing_id"（1）。
 * Gift codes 1 to 8 are the eight gifts whose givers the show pages list; a gift sent ends the
 * screen with RESULT_OK, so the page reloads its gifts.
 */
public class SendGiftActivity extends NewBaseActivity {

    private static final String TAG = "childedu.SendGiftActivity";

    /** The gifts, at index giftCode - 1. */
    private static final int[] GIFT_ICONS = {R.drawable.ic_red_apple_xh, R.drawable.ic_red_five_star_xh,
            R.drawable.ic_small_red_flower_xh, R.drawable.ic_small_diploma_xh, R.drawable.ic_magic_wand_xh,
            R.drawable.ic_energy_ball_xh, R.drawable.ic_golden_crown_xh, R.drawable.ic_blue_diamond_xh};
    /**
     * Kept in the same order as GIFT_ICONS, so one index gives a gift's icon and name together.
     */
    private static final int[] GIFT_NAMES = {R.string.screens_gift_red_apple, R.string.screens_gift_red_five_star,
            R.string.screens_gift_small_red_flower, R.string.screens_gift_small_diploma, R.string.screens_gift_magic_wand,
            R.string.screens_gift_energy_ball, R.string.screens_gift_golden_crown, R.string.screens_gift_blue_diamond};

    private GridView mGridView;
    private GiftAdapter mAdapter;
    /**
     * Defaults to 0 when the caller passes no "msg_id".
     */
    private int mMsgId;
    /**
     * Stays 0 unless the caller passes "dubbing_id", and is sent as given.
     */
    private int mIsDubbing;
    /**
     * 0 means no gift is chosen yet. Otherwise it holds a code from 1 to 8.
     */
    private int mSelectedCode = 0;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_send_gift;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.screens_send_gift_title);
        mMsgId = getIntent().getIntExtra("msg_id", 0);
        mIsDubbing = getIntent().getIntExtra("dubbing_id", 0);
        mGridView = (GridView) findViewById(R.id.send_gift_gv);
        mAdapter = new GiftAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Codes are one-based. For example, tapping the third cell, at position 2, selects
                // gift code 3.
                mSelectedCode = position + 1;
                // Redraws every cell so the previous choice loses its highlight and the new one
                // gains it.
                mAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.send_gift_send_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
    }

    private void sendGift() {
        // Blocks sending while no gift is chosen, which is the starting state.
        if (mSelectedCode == 0) {
            Utilities.showShortToast(mContext, R.string.screens_send_gift_choose_tip);
            return;
        }
        API.sendGiftInMediaShow(Utilities.getUtypeInSchool(mContext), mMsgId, mSelectedCode, mIsDubbing,
                new CallBack<ResultBase>() {

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        Utilities.showShortToast(mContext, R.string.screens_send_gift_done);
                        // Setting RESULT_OK before finish() is what tells the calling page to
                        // reload its gifts.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        // On failure the screen stays open with the same selection, so the user
                        // can send again.
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                        Log.e(TAG, "sendGift error, retCode = %d, msg = %s", retCode, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
    }

    private class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return GIFT_ICONS.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the gift code, not the position, so item and id match what mSelectedCode
            // stores.
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_send_gift, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.item_send_gift_tv);
            tv.setText(GIFT_NAMES[position]);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, GIFT_ICONS[position], 0, 0);
            // Recycled cells can carry an earlier state, so both the selected flag and the
            // background are set on every call. The chosen cell gets an opaque highlight colour
            // and every other cell gets a fully transparent one.
            convertView.setSelected(mSelectedCode == position + 1);
            convertView.setBackgroundColor(mSelectedCode == position + 1 ? 0xFFFFE0B2 : 0x00000000);
            return convertView;
        }
    }
}
