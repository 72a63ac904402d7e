package com.brilemex.child.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录邀请: the phone's contacts; a contact gets a text message with the class's invite code
 * ("code") to join the class in the app.
 */
public class AddressBookListActivity extends NewBaseActivity {

    private static final String TAG = "childedu.AddressBookListActivity";

    private final List<String> mNames = new ArrayList<String>();
    private final List<String> mNumbers = new ArrayList<String>();
    private String mCode;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_address_book_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("通讯录邀请");
        mCode = Util.nullAsNil(getIntent().getStringExtra("code"));
        ListView listView = (ListView) findViewById(R.id.address_book_listview);
        TextView tipTv = (TextView) findViewById(R.id.address_book_tip_tv);
        readContacts();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < mNames.size(); i++) {
            rows.add(mNames.get(i) + "  " + mNumbers.get(i));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        tipTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                invite(mNumbers.get(position));
            }
        });
    }

    private void readContacts() {
        Cursor c = null;
        try {
            c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (c != null && c.moveToNext()) {
                mNames.add(Util.nullAsNil(c.getString(0)));
                mNumbers.add(Util.nullAsNil(c.getString(1)));
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the contacts");
            Utilities.showShortToast(this, "没有读取通讯录的权限");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void invite(String number) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        sms.putExtra("sms_body", "我在用" + getString(R.string.kindergarten_app_name)
                + "和老师、家长交流宝宝在园的情况，下载后输入班级邀请码" + mCode + "就能加入我们的班级。");
        try {
            startActivity(sms);
        } catch (ActivityNotFoundException e) {
            Utilities.showShortToast(this, "无法发送短信");
        }
    }
}
