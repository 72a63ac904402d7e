package com.brilemex.child.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.dialog.CustomDialog;

/**
 * Receives "show_linshiRegBroadcastReceiver", which a screen sends when a function needs a
 * signed-in account and there is none (or only a temporary one): asks the user to sign in and
 * opens the sign-in screen. Registered by the screen that shows it, while it is resumed.
 */
public class LinshiRegBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "childedu.LinshiRegBroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(TAG, "onReceive %s", intent.getAction());
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            goToSign(context);
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage("该功能需要登录后使用，是否现在登录？");
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToSign(context);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void goToSign(Context context) {
        if (ApplicationHolder.getInstance().getIApp() != null) {
            ApplicationHolder.getInstance().getIApp().goToSignActivity(context, new Intent());
        }
    }
}
