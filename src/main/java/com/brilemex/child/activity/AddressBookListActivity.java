/*
 * Builds the SMS text once in onCreate from the account's name and the invite code. It reads every
 * phone number in the contacts into a list sorted by name and shows the list. A row's invite
 * button opens the SMS app addressed to that number with the text filled in. Contacts are read on
 * the main thread before the adapter is set, so the list is complete when first shown.
 */
package com.brilemex.child.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, each with an invite button that opens an SMS to that contact with the
 * class's invite code ("code"), in the same words as the other invite ways.
 */
public class AddressBookListActivity extends NewBaseActivity {

    private static final String TAG = "childedu.AddressBookListActivity";

    private Context mContext;
    private String mSmsContent;
    /**
     * Each entry is {display name, number}; a null column is stored as empty text.
     */
    private final List<String[]> mContacts = new ArrayList<String[]>();

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_address_book_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.school_address_book_title);

        // The nickname falls back to the username when empty. If the saved account cannot be read
        // as JSON, the name stays empty and the text is sent without one.
        String nickname = "";
        try {
            JSONObject account = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
            nickname = account.optString("nickname");
            if (Util.isNullOrNil(nickname)) {
                nickname = account.optString("username");
            }
        } catch (Exception e) {
            Log.e(TAG, "account unreadable: %s", e.getMessage());
        }
        // The format gets the link, then the invite code (empty when the extra is absent), then
        // the name, in that order.
        mSmsContent = String.format(getString(R.string.recommend_invite_code_language), "http://dwz.cn/4bYa9S",
                Util.nullAsNil(getIntent().getStringExtra("code")), nickname);

        readContacts();
        ListView listView = (ListView) findViewById(R.id.address_book_lv);
        // The empty view is shown when no contacts were read, including when reading was refused.
        listView.setEmptyView(findViewById(R.id.address_book_empty_tv));
        listView.setAdapter(new ContactAdapter());
    }

    /** name and number of every phone number in the contacts, by name */
    private void readContacts() {
        // Phone rows are queried, not contacts, so a contact with two numbers appears twice, once
        // per number; rows are sorted by display name.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                mContacts.add(new String[]{Util.nullAsNil(cursor.getString(0)), Util.nullAsNil(cursor.getString(1))});
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no permission to read the contacts: %s", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void invite(String number) {
        // Spaces are removed from the number, so "12 34" becomes "smsto:1234"; other characters
        // are kept.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number.replace(" ", "")));
        intent.putExtra("sms_body", mSmsContent);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utilities.showShortToast(mContext, R.string.no_permission_use_sms);
        }
    }

    private class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            return mContacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_book, parent, false);
            }
            final String[] contact = mContacts.get(position);
            ((TextView) convertView.findViewById(R.id.item_address_book_name_tv)).setText(contact[0]);
            ((TextView) convertView.findViewById(R.id.item_address_book_phone_tv)).setText(contact[1]);
            // The listener is set again on every bind because rows are reused; otherwise a reused
            // row would still invite the contact it first showed.
            convertView.findViewById(R.id.item_address_book_invite_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invite(contact[1]);
                }
            });
            return convertView;
        }
    }
}
