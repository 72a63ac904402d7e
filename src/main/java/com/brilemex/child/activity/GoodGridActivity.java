/*
 * Lists exchangeable goods in a grid and opens a detail screen for a tapped item. init reads the
 * user's credits from the launching intent, shows a loading dialog and requests page 1 with a page
 * size of 10000, so the whole list comes back in one call. On success, a new GoodsGridAdapter is
 * built from the list and the credits. An empty list only shows a toast. The dialog is closed from
 * the end() callback.
 */
package com.brilemex.child.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.GoodDetailActivity;
import com.brilemex.child.adapter2.GoodsGridAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Goods;
import com.brilemex.child.entity.ResultGoodsList;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class GoodGridActivity extends NewBaseActivity {

    public static final String TAG = "childedu.GoodGridActivity";
    private GridView mGridView;

    private GoodsGridAdapter mAdapter;
    /**
     * Credits read from the "credits" extra and handed to each new adapter. The value stays 0
     * until init runs.
     */
    private int mCredits = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.integral_exchange);

        init();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_good_list;
    }

    public void init() {
        // The activity must be started with a non-null extras bundle, because getExtras() is
        // dereferenced directly here.
        mCredits = getIntent().getExtras().getInt("credits");
        mGridView = (GridView) findViewById(R.id.gridview);
        PluginUtil.mobclickAgentEvent(this, "click_mymoneyshop");

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // mAdapter is only assigned after a successful load, so the position is looked up
                // in the list of the latest loaded adapter.
                Goods entity = (Goods) mAdapter.getItem(position);
                // The detail screen receives every extra this activity was started with, plus the
                // tapped item's id under "goodsId".
                Bundle b = getIntent().getExtras();
                b.putString("goodsId", entity.getId());
                Util.go2Activity(GoodGridActivity.this, GoodDetailActivity.class, b, false);
            }
        });

        // The cancel listener is empty, so cancelling only closes the dialog and nothing here
        // stops the request.
        showLoadingDialog("", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        getData(1);
    }

    private void getData(final int thisPage) {
        // Asking for page 1 with 10000 items per page fetches everything at once, and getData is
        // only ever called with page 1.
        API.getGoodsList(thisPage, 10000,
                new CallBack<ResultGoodsList>() {
                    @Override
                    public void success(ResultGoodsList t) {
                        // Each non-empty result replaces the adapter outright. An empty list
                        // leaves the grid as it was and only shows the load_full message.
                        if(t.getInf().getShopList().size() > 0) {
                            mAdapter = new GoodsGridAdapter(GoodGridActivity.this, (ArrayList<Goods>) t.getInf().getShopList(), mCredits);
                            mGridView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Utilities.showShortToast(GoodGridActivity.this, getResources().getString(R.string.load_full));
                        }
                    }

                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void failure(int retCode, AppException exception) {
                        // The error text from the AppException is shown as a toast. The loading
                        // dialog is still closed by end().
                        Utilities.showShortToast(GoodGridActivity.this,
                                exception.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        // Closes the dialog opened in init, whichever of success or failure came
                        // before.
                        dismissLoadingProgress();
                    }
                });
    }
}
