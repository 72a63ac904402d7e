/*
 * Reads "goodsId" and an optional "credits" balance from the intent extras, then fetches the
 * good's detail and fills the name, price, description and picture. The exchange button does
 * nothing until the detail has loaded into mGoodsDetail. It then parses the price and refuses with
 * a toast when the price exceeds the balance. Otherwise it starts OrderConfirmActivity with a copy
 * of the incoming extras plus the detail under "goodsDetail".
 */
package com.brilemex.child.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.GoodsDetail;
import com.brilemex.child.entity.ResultGoodsDetail;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

/**
 * 商品详情: the good given as "goodsId", with its picture, price in points and description; the
 * member exchanges it on the order screen when the points ("credits") are enough.
 */
public class GoodDetailActivity extends NewBaseActivity {

    private static final String TAG = "childedu.GoodDetailActivity";

    private ImageView mPicIv;
    private TextView mNameTv;
    private TextView mCreditTv;
    private TextView mDesTv;
    private Button mExchangeBtn;
    /**
     * Null until a successful load with data; exchange() uses the null as its "not loaded yet"
     * guard.
     */
    private GoodsDetail mGoodsDetail;
    /**
     * Defaults to Integer.MAX_VALUE, so with no balance passed, every parsed price passes the
     * local check.
     */
    private int mCredits;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_good_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("商品详情");
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle or key leaves goodsId null, and the request is still sent with
        // it.
        String goodsId = extras != null ? extras.getString("goodsId") : null;
        // without "credits" (the goods search gives none) the exchange is left to the server's check
        mCredits = extras != null ? extras.getInt("credits", Integer.MAX_VALUE) : Integer.MAX_VALUE;
        mPicIv = (ImageView) findViewById(R.id.good_detail_pic_iv);
        mNameTv = (TextView) findViewById(R.id.good_detail_name_tv);
        mCreditTv = (TextView) findViewById(R.id.good_detail_credit_tv);
        mDesTv = (TextView) findViewById(R.id.good_detail_des_tv);
        mExchangeBtn = (Button) findViewById(R.id.good_detail_exchange_btn);
        mExchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });
        getData(goodsId);
    }

    private void getData(String goodsId) {
        API.getGoodsDetail(goodsId, new CallBack<ResultGoodsDetail>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultGoodsDetail t) {
                // An empty answer leaves the views blank and mGoodsDetail null, so the exchange
                // button stays inert.
                if (t == null || t.getInf() == null) {
                    Log.w(TAG, "getGoodsDetail success, but data null");
                    return;
                }
                mGoodsDetail = t.getInf();
                mNameTv.setText(Util.nullAsNil(mGoodsDetail.getName()));
                // The credit arrives as text and is shown with the points word appended, e.g.
                // "200" becomes "200积分".
                mCreditTv.setText(Util.nullAsNil(mGoodsDetail.getCredit()) + "积分");
                mDesTv.setText(Util.nullAsNil(mGoodsDetail.getDes()));
                // The image is requested only for a non-empty URL; otherwise the view keeps
                // whatever the layout gives it.
                if (!Util.isNullOrNil(mGoodsDetail.getPic())) {
                    ImageLoader.getInstance().displayImage(mGoodsDetail.getPic(), mPicIv, Utilities.getOptions());
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                Utilities.showShortToast(GoodDetailActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingProgress();
            }
        });
    }

    private void exchange() {
        if (mGoodsDetail == null) {
            return;
        }
        int price;
        try {
            // The credit text is trimmed before parsing: " 200 " gives 200, and with a balance of
            // 150 the check below refuses the exchange.
            price = Integer.parseInt(Util.nullAsNil(mGoodsDetail.getCredit()).trim());
        } catch (NumberFormatException e) {
            // An empty or non-numeric price becomes 0, which passes whenever the balance is zero
            // or more.
            price = 0;
        }
        if (price > mCredits) {
            Utilities.showShortToast(this, "积分不足");
            return;
        }
        Intent intent = new Intent(this, OrderConfirmActivity.class);
        // A copy is made so goodsId and credits go on to the order screen without altering this
        // activity's own intent extras.
        Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        bundle.putSerializable("goodsDetail", mGoodsDetail);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
