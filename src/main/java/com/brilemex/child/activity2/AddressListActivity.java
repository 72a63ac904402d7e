/*
 * Loads the member's saved addresses with API.addressList into two parallel collections.
 * mAddresses holds the Address objects, and mAdapter holds their display strings in the same
 * order, so one list position indexes both. Tapping a row returns that Address to the caller and
 * closes the screen. The add form posts a new address through API.addressAdd and, on success,
 * clears the fields and reloads the whole list.
 */
package com.brilemex.child.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Address;
import com.brilemex.child.entity.ResultAddressList;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址：列出保存的地址，点一条就带着它（"address"）回到确认订单页，结果码
 * OrderConfirmActivity.REQUESTCODE；也可以新加一个地址。
 */
public class AddressListActivity extends BaseActivity {

    private static final String TAG = "AddressListActivity";

    private ListView mListView;

    private EditText mNameEt, mTelEt, mAddressEt;

    /**
     * Parallel to mAdapter's strings: entry i here is row i on screen, which the item click relies
     * on to pick the right Address.
     */
    private final List<Address> mAddresses = new ArrayList<Address>();

    private ArrayAdapter<String> mAdapter;

    @Override
    protected String getPageName() {
        return "AddressListActivity";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_address_list);
        mListView = (ListView) findViewById(R.id.address_list_lv);
        mNameEt = (EditText) findViewById(R.id.address_list_name_et);
        mTelEt = (EditText) findViewById(R.id.address_list_tel_et);
        mAddressEt = (EditText) findViewById(R.id.address_list_address_et);
        // Starts with an empty backing list; getData fills it after each load.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position maps straight into mAddresses because both collections are filled
                // together in the same loop.
                data.putExtra("address", mAddresses.get(position));
                setResult(OrderConfirmActivity.REQUESTCODE, data);
                finish();
            }
        });
        findViewById(R.id.address_list_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });
        // The list is fetched once on open and again only after a successful add.
        getData();
    }

    private void getData() {
        API.addressList(new CallBack<ResultAddressList>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog(getString(R.string.load_ing));
            }

            @Override
            public void success(ResultAddressList t) {
                // Both collections are cleared together before refilling so they stay the same
                // length; a reload replaces the rows rather than appending duplicates.
                mAddresses.clear();
                mAdapter.clear();
                // A response without inf or without an address list leaves the list empty instead
                // of failing.
                if (t.getInf() != null && t.getInf().getAddress_list() != null) {
                    for (Address a : t.getInf().getAddress_list()) {
                        mAddresses.add(a);
                        // Row text is name, two spaces, phone, then the address on a second line,
                        // for example a name, two spaces and a phone number, then the street
                        // beneath.
                        mAdapter.add(a.getRealname() + "  " + a.getTel() + "\n" + a.getAddress());
                    }
                }
                mAdapter.notifyDataSetChanged();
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

    private void addAddress() {
        String name = mNameEt.getText().toString().trim();
        String tel = mTelEt.getText().toString().trim();
        String address = mAddressEt.getText().toString().trim();
        // The fields are trimmed first, so a field holding only spaces counts as empty and no
        // request is sent.
        if (Util.isNullOrNil(name) || Util.isNullOrNil(tel) || Util.isNullOrNil(address)) {
            Utilities.showShortToast(mContext, getString(R.string.please_input_consignee_and_address));
            return;
        }
        // Only name, phone and address come from the form; the three middle arguments are always
        // sent as empty strings.
        API.addressAdd(name, tel, "", "", "", address, new CallBack<ResultBase>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog(getString(R.string.load_ing));
            }

            @Override
            public void success(ResultBase t) {
                Log.i(TAG, "address added");
                // The fields are cleared only on success, so after a failure the user can correct
                // the input and retry.
                mNameEt.setText("");
                mTelEt.setText("");
                mAddressEt.setText("");
                getData();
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
}
