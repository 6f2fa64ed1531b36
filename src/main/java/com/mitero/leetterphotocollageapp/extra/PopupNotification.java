/*
 * Receives the daily alarm broadcast and alternates on the "notification" preference. When it is
 * absent it posts a high-priority notification that opens BaseActivity. When it is present it
 * removes it, so the next alarm notifies.
 */
package com.mitero.leetterphotocollageapp.extra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mitero.leetterphotocollageapp.R;
import com.mitero.leetterphotocollageapp.pages.BaseActivity;

public class PopupNotification extends BroadcastReceiver {
    /**
     * The increment after notify changes only this instance's field, so a new receiver instance
     * posts with id 100 and replaces the earlier notification.
     */
    int notificationId = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        long when = System.currentTimeMillis();
        SharedPreferences preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String pref = preferences.getString("notification", null);
        if (pref == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Channels are required from Android O. Creating one that already exists does not
                // reset a user-changed importance, so calling this on every broadcast is harmless.
                NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", importance);
                notificationChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Bitmap largeImage = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
            Intent notificationIntent = new Intent(context, BaseActivity.class);
            // If BaseActivity is already in the task, the activities above it are closed instead
            // of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String instruction = "Make your photo fabulous with " + context.getResources().getString(R.string.app_name);
            // The channel id must match the one created above, or the notification is not shown on
            // Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(instruction);
            builder.setStyle(bigTextStyle);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setSound(soundUri);
            builder.setSmallIcon(R.drawable.ic_notification);
            builder.setContentText(instruction);
            builder.setLargeIcon(largeImage);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            builder.setWhen(when);
            builder.setContentIntent(pendingIntent);
            // The first value is the delay before vibrating, then on and off durations alternate,
            // all in milliseconds.
            long[] pattern = {1000, 1000, 1000, 1000, 1000};
            builder.setVibrate(pattern);
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
            notificationId++;
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            // Putting null removes the key, so the next broadcast takes the notify branch.
            editor.putString("notification", null);
            editor.commit();
        }
    }
}
