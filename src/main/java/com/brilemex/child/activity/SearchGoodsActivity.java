/*
 * Searches the goods for a keyword and shows the results in a grid. It runs one search when the
 * screen opens. A successful search replaces the contents of mGoods and sets a new adapter over
 * it, and taps are mapped through that same list to a goods id.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.GoodDetailActivity;
import com.brilemex.child.adapter2.GoodsGridAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Goods;
import com.brilemex.child.entity.ResultGoods;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;

/**
 * 搜索商品: the goods found for the "keyword"; a good opens its detail.
 */
public class SearchGoodsActivity extends NewBaseActivity {

    private static final String TAG = "childedu.SearchGoodsActivity";

    private GridView mGridView;
    private TextView mTipTv;
    private final ArrayList<Goods> mGoods = new ArrayList<Goods>();

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_search_goods;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String keyword = Util.nullAsNil(getIntent().getStringExtra("keyword"));
        // The keyword doubles as the screen title, and a missing extra becomes an empty title.
        setHeaderTitle(keyword);
        mGridView = (GridView) findViewById(R.id.search_goods_gridview);
        mTipTv = (TextView) findViewById(R.id.search_goods_tip_tv);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The tapped position indexes mGoods, which is the list the grid's adapter was
                // built over, so they line up.
                bundle.putString("goodsId", mGoods.get(position).getId());
                Util.go2Activity(SearchGoodsActivity.this, GoodDetailActivity.class, bundle, false);
            }
        });
        search(keyword);
    }

    private void search(String keyword) {
        API.searchGoodsInfo(1, keyword, new CallBack<ResultGoods>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showCancelableLoadingProgress();
            }

            @Override
            public void success(ResultGoods t) {
                // The old results are cleared first. A null result or a null list therefore leaves
                // the grid empty and shows the tip instead of keeping stale goods.
                mGoods.clear();
                if (t != null && t.getInf() != null) {
                    mGoods.addAll(t.getInf());
                }
                mTipTv.setVisibility(mGoods.isEmpty() ? View.VISIBLE : View.GONE);
                mGridView.setAdapter(new GoodsGridAdapter(SearchGoodsActivity.this, mGoods, Integer.MAX_VALUE));
            }

            @Override
            public void failure(int errorNo, AppException e) {
                // On failure only a toast is shown, and the grid and mGoods keep whatever they
                // held before.
                Utilities.showShortToast(SearchGoodsActivity.this, e.getErrorMessage());
            }

            @Override
            public void end() {
                // Runs after both success and failure, so the loading dialog from prepare is
                // always dismissed.
                dismissLoadingProgress();
            }
        });
    }
}
