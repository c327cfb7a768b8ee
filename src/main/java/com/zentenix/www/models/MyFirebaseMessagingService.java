/*
 * Handles incoming Firebase Cloud Messaging pushes by reading the notification's title and body
 * and the data fields "kind", "meetingID" and "enrollerMail", then deciding whether to show a
 * system notification. Pushes of kind "chat" are dropped, and "newUser" pushes are dropped when
 * the enroller is the user saved on this device. Every other kind goes on to be shown, but only on
 * Android 8.0 (API 26) and above is a channel created and the notification posted.
 */
package com.zentenix.www.models;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zentenix.www.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingServ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        Map<String, String> data = remoteMessage.getData();
        String kind = data.get("kind");
        String meetingID = data.get("meetingID");
        Context context = getApplicationContext();
        Log.d(TAG, "onMessageReceived: ------------ NOTIFICATION RECEIVED!!!---------- TITLE: " + title + " BODY: " + body +" KIND: " + kind + " meetingID: " + meetingID );

        if (kind.equals("newUser")){
            // Reads the saved mail from the "com.exampledev.prefs" file, with "E" when none is
            // stored.
            SharedPreferences p = getSharedPreferences("com.exampledev.prefs",MODE_PRIVATE);
            String enrollerMail = data.get("enrollerMail");
            // Skip the notification for the user who enrolled
            if (p.getString("userMail","E").equals(enrollerMail)){
                return;
            }
        } else if (kind.equals("chat")){
            // Chat pushes never produce a system notification here.
            return;
        }

        Log.d(TAG, "onMessageReceived: came here " + title + body);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "onMessageReceived: 2222");
            // Notification channels exist only from API 26. The same "MITYU" ID is registered on
            // every shown message, and re-registering an existing ID keeps the importance and
            // alert settings it was first created with.
            NotificationChannel notificationChannel = new NotificationChannel("MITYU", "myNotification", NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            // Durations in milliseconds that alternate off and on, starting with a 100 ms pause
            // before the first 200 ms vibration.
            notificationChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
            notificationChannel.setShowBadge(false);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            // The builder uses the same channel ID, so the notification takes that channel's
            // lights and vibration; auto-cancel removes it when tapped.
            Notification.Builder notificationBuilder = new Notification.Builder(this, "MITYU")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(R.drawable.mylogo2)
                    .setLargeIcon(Icon.createWithResource(context, R.drawable.mylogo))
                    .setAutoCancel(true);

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            // The fixed ID 1 means each new notification replaces the one already shown instead of
            // stacking.
            notificationManagerCompat.notify(1, notificationBuilder.build());


        }

    }
}
