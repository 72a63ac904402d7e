/*
 * Posts and removes the ongoing notification shown while media plays; tapping it opens the player
 * page. Both methods use the fixed NOTIFY_ID, so each showNotify call replaces the earlier
 * notification instead of adding another, and cancelNotify removes it.
 */
package com.brilemex.child.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brilemex.child.sdk.Log;

/**
 * 播放时通知栏上的一条通知，点击回到播放页。
 */
public class MusicNotification {

    private static final String TAG = "childedu.MusicNotification";

    static final int NOTIFY_ID = 0x6d75;

    private static final String CHANNEL_ID = "music_player";

    static void showNotify(Context context, NotificationManager manager, String title) {
        // A null manager does nothing. This covers the case where MusicPlayerService.manager has
        // not been set yet.
        if (manager == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.brilemex.child.mediaplayer.MediaPlayerActivity");
        // NEW_TASK is needed because the activity is launched from the notification, outside any
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the pending intent is marked immutable. Newer Android versions require a
            // mutability flag on every PendingIntent.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, flags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 every notification needs a channel. Creating the same channel id
            // again does not add a second channel. LOW importance posts it without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Being ongoing keeps the user from swiping the notification away while playback
        // continues.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        manager.notify(NOTIFY_ID, builder.getNotification());
        Log.d(TAG, "showNotify %s", title);
    }

    public static void cancelNotify(NotificationManager manager) {
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }
}
