/*
 * Shows a header titled invite friend, and each finger lift that reaches the activity's own touch
 * handling opens InviteFriendShareActivity.
 */
package com.brilemex.child.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.brilemex.child.lib.R;

public class InviteFriendActivity extends NewBaseActivity {

    @Override
    protected int getContainerLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.invite_friend);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reacts only to ACTION_UP, so one tap starts one share screen; the event is still passed
        // on to the superclass.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(this,InviteFriendShareActivity.class);
            startActivity(intent);
        }
        return super.onTouchEvent(event);
    }
}
