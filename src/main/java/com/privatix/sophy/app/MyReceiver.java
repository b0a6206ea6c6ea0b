/*
 * Posts the reminder notification each time the scheduled broadcast arrives. On each call it
 * builds a PendingIntent that reopens MainActivity. On Android 8.0 and later it first makes sure a
 * high-importance channel exists. It then posts a notification with the default notification
 * sound, a vibration pattern and auto-cancel, so a tap opens the app and dismisses the
 * notification.
 */
package com.privatix.sophy.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class MyReceiver extends BroadcastReceiver {
    /**
     * The notification is posted under this id; a post with an id that is already showing replaces
     * that notification.
     */
    int MID=0;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // When the notification is tapped, any activities above an existing MainActivity in the
        // task are closed.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);



        // Channels exist only from Android 8.0; creating the same channel id again does not change
        // the importance of the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,"channel-01");


            // The first vibration value is the delay before vibrating, and the rest alternate on
            // and off: two one-second buzzes after a one-second wait.
            Notification notification = notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher_noti)
                    .setContentTitle(context.getResources().getString(R.string.notification_header))
                    .setContentText(context.getResources().getString(R.string.notification_reminder))
                    .setSound(alarmSound)
                    .setAutoCancel(true).setWhen(when)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .build();


            notificationManager.notify(MID, notification);
            MID++;

    }
}
