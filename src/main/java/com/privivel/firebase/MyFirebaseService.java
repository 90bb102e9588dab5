/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications that open
 * MainActivity when tapped. onMessageReceived picks one of two builders by API level. From Android
 * 8.0 a high-importance channel is registered and set on the notification, while older versions
 * post it without a channel. Both builders show only messages whose data has Type "1", using the
 * BookName entry as the title and Message as the body, with the default notification sound and
 * auto-cancel on tap.
 */
package com.privivel.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.privivel.MainActivity;
import com.privivel.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseService extends FirebaseMessagingService {

    public MyFirebaseService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // NotificationChannel and setChannelId exist only from API 26, so older devices need the
        // separate builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotificationForOreoAndHigh(remoteMessage);
        } else {
            showNotificationForGeneralDevices(remoteMessage);
        }

    }

    /**
     * This only delegates to the base class; the new token is not stored or sent anywhere by this
     * class.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showNotificationForOreoAndHigh(RemoteMessage remoteMessage) {
        // A random id from 0 to 99 serves as both notification id and PendingIntent request code,
        // so successive messages usually stay separate. When two ids match, the newer notification
        // replaces the older one, and FLAG_UPDATE_CURRENT updates the shared intent. Targeting
        // Android 12 or later requires FLAG_IMMUTABLE or FLAG_MUTABLE.
        int notificationId = new Random().nextInt(100);
        // The channel is registered on every message; calling createNotificationChannel again with
        // the same id keeps the existing channel and the user's settings for it.
        NotificationChannel channel = new NotificationChannel("my_channel_01", "Notification", NotificationManager.IMPORTANCE_HIGH);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Any other Type, or a missing one, posts nothing; missing BookName or Message entries
        // leave those texts null.
        if (remoteMessage.getData().get("Type") != null && remoteMessage.getData().get("Type").equals("1")) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder = new Notification.Builder(this);
            builder.setStyle(new Notification.BigTextStyle(builder)
                            .bigText(remoteMessage.getData().get("Message"))
                            .setBigContentTitle(remoteMessage.getData().get("BookName")))
                    .setContentTitle(remoteMessage.getData().get("BookName"))
                    .setContentText(remoteMessage.getData().get("Message"))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSound(defaultSoundUri)
                    .setChannelId("my_channel_01")
                    .setSmallIcon(R.drawable.logo_transparent);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // With no NotificationManager, the message is dropped without a notification.
            if (manager != null) {
                manager.createNotificationChannel(channel);
                manager.notify(notificationId, builder.build());
            }
        }
    }

    private void showNotificationForGeneralDevices(RemoteMessage remoteMessage) {
        // This uses the same random id scheme as the Oreo path, so ids from 0 to 99 can repeat.
        int notificationId = new Random().nextInt(100);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (remoteMessage.getData().get("Type") != null && remoteMessage.getData().get("Type").equals("1")) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // This path runs only below API 26, where a PendingIntent needs no mutability flag.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // No channel exists before API 26, so the builder's own setSound supplies the alert
            // sound.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setStyle(new Notification.BigTextStyle(builder)
                            .bigText(remoteMessage.getData().get("Message"))
                            .setBigContentTitle(remoteMessage.getData().get("BookName")))
                    .setContentTitle(remoteMessage.getData().get("BookName"))
                    .setContentText(remoteMessage.getData().get("Message"))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSound(defaultSoundUri)
                    .setSmallIcon(R.drawable.logo_transparent);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(notificationId, builder.build());
            }
        }
    }

}
