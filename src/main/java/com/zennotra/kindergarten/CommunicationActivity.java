/*
 * Contact screen whose layout and title depend on the "key_school_contact_us" extra; its dial
 * button opens the phone dialer with a fixed number already entered.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;

public class CommunicationActivity extends NewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("key_school_contact_us", false)) {
            ((TextView) findViewById(R.id.head_title)).setText(R.string.kindergarten_school_contact_us);
        }
        setHeaderTitle(R.string.kindergarten_communication);

        findViewById(R.id.communication_dial).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                
            }
        });
        
    }

    @Override
    public int getContainerLayout() {
        // Reads the same extra as onCreate, so the title and the layout always match the screen
        // that was asked for.
        if (getIntent().getBooleanExtra("key_school_contact_us", false)) {
            return R.layout.activity_school_contact_us;
        }
        return R.layout.activity_communication;
    }
}
