/*
 * Shows two tappable rows that each open an in-app web view on a fixed page, with an empty title
 * string passed for both. The header right button is hidden, and no other state is kept.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.view.View;

import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.lib.R;

public class EducationFundsActivity extends NewBaseActivity {

    /**
     * This is the page opened by the shop_funds_ll row.
     */
    public final String shop_link = "http://www.kidsedu.example/index/shop/jijin.html";
    /**
     * This is the page opened by the vip_funds_ll row, which is handled the same way as the shop
     * row.
     */
    public final String vip_link = "http://www.kidsedu.example/index/shop/vipjijin.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("教育基金");
        setHeaderRightButtonVisibility(View.GONE);
        initView();
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_education_funds;
    }

    /**
     * findViewById only works here because initView is called after super.onCreate in onCreate.
     */
    private void initView() {
        findViewById(R.id.shop_funds_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.openWebView(EducationFundsActivity.this, "", shop_link);
            }
        });
        findViewById(R.id.vip_funds_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.openWebView(EducationFundsActivity.this, "", vip_link);
            }
        });
    }
}
