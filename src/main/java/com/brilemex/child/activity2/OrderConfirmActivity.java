/*
 * Confirms the exchange of one goods item. It displays the GoodsDetail from the launch extras,
 * preloads the first saved delivery address from API.addressList, and lets the user pick another
 * address through AddressListActivity. addr is the shared state: getData and onActivityResult set
 * it together with the consignee, phone and city fields, and exchange will not submit while it is
 * null. A successful exchange finishes the screen.
 */
package com.brilemex.child.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Address;
import com.brilemex.child.entity.GoodsDetail;
import com.brilemex.child.entity.ResultAddressList;
import com.brilemex.child.entity.ResultExchange;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class OrderConfirmActivity extends BaseActivity {

    /**
     * Used both as the request code when opening the address picker and as the result code the
     * picker must return.
     */
    public static final int REQUESTCODE = 1;

    private TextView consignee, phone, city, address, name, price;
    private HtmlTextView detail;
    private ImageView image;
    private GoodsDetail goodsDetail;
    /**
     * Stays null until the address list returns an entry or the picker sends one back.
     */
    private Address addr;

    @Override
    protected String getPageName() {
        return "OrderConfirmActivity";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_confirm);

        consignee = (TextView) findViewById(R.id.consignee);
        phone = (TextView) findViewById(R.id.phone);
        city = (TextView) findViewById(R.id.city);
        address = (TextView) findViewById(R.id.address);
        image = (ImageView) findViewById(R.id.image);
        name = (TextView) findViewById(R.id.name);
        detail = (HtmlTextView) findViewById(R.id.detail);
        price = (TextView) findViewById(R.id.price);

        // The screen needs a Serializable "goodsDetail" extra; it is read before any network call.
        goodsDetail = (GoodsDetail) getIntent().getExtras().getSerializable("goodsDetail");
        name.setText(goodsDetail.getName());
        detail.setHtmlFromString(goodsDetail.getDes(), false);
        price.setText("" + goodsDetail.getCredit());

        ImageLoader.getInstance().displayImage(goodsDetail.getPic(), image);
        // getData is called only after the views are found, because its success callback writes
        // into them.
        getData();
    }

    /**
     * Dispatches on the id of the clicked view.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.edit_addr) {
            Bundle bundle = new Bundle();
            // The current address, which may still be null, is handed to the picker.
            bundle.putSerializable("address", addr);
            Util.go2ActivityForResult(mContext, AddressListActivity.class, bundle, REQUESTCODE, true);
        } else if (v.getId() == R.id.confirm) {
            exchange();
        }
    }

    private void exchange() {
        // Without a chosen address a toast is shown and no request is sent.
        if (addr != null) {
            // The address sent is the city text and the address text joined by one space, so "A"
            // and "B" become "A B".
            API.exchange(goodsDetail.getId(), 1, consignee.getText().toString(), phone.getText().toString(), city.getText().toString()
                    + " " + address.getText().toString(), new CallBack<ResultExchange>() {
                @Override
                public void success(ResultExchange t) {
                    // Only a success value of 1 counts as a completed exchange; any other value
                    // shows the server's message and keeps the screen open.
                    if (t.getInf().getSuccess() == 1) {
                        PluginUtil.mobclickAgentEvent(mContext, "click_taskReword_success");
                        Utilities.showShortToast(mContext, getString(R.string.exchange_success));
                        OrderConfirmActivity.this.finish();
                    } else {
                        Utilities.showShortToast(mContext, t.getRes().getMsg());
                    }
                }

                @Override
                public void prepare(String url, AjaxParams params) {
                    showLoadingDialog(getString(R.string.load_ing));
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    dismissLoadingDialog();
                }
            });
        } else {
            Utilities.showShortToast(mContext, getString(R.string.please_input_consignee_and_address));
        }
    }

    private void getData() {
        API.addressList(new CallBack<ResultAddressList>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog(getString(R.string.load_ing));
            }

            @Override
            public void success(ResultAddressList t) {
                // Each level of the response is checked for null or empty, and only the first
                // saved address is used; otherwise the fields stay blank and addr stays null.
                if (t.getInf() != null && t.getInf().getAddress_list() != null
                        && !t.getInf().getAddress_list().isEmpty()) {
                    addr = t.getInf().getAddress_list().get(0);
                    consignee.setText("" + addr.getRealname());
                    phone.setText("" + addr.getTel());
                    city.setText("" + addr.getAddress());
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal REQUESTCODE, so the picker has to set its result to 1 for the
        // choice to be applied.
        if (requestCode == REQUESTCODE && resultCode == REQUESTCODE) {
            addr = (Address) data.getSerializableExtra("address");
            // If the extra is missing, addr becomes null while the old text stays, and a later
            // confirm will then ask for an address.
            if (addr != null) {
                consignee.setText("" + addr.getRealname());
                phone.setText("" + addr.getTel());
                city.setText("" + addr.getAddress());
            }
        }
    }
}
