/*
 * Receives Firebase Cloud Messaging pushes, shows each one as a system notification, and stores
 * refreshed registration tokens. onMessageReceived reads the title and body from the notification
 * payload and downloads its image if one is given. It then picks what a tap opens from keys in the
 * data map and posts the notification on the "Pf_Notification" channel, creating that channel
 * first on Android 8.0 and later. onNewToken writes each new token to the "EPFOBalSharedPrefs"
 * preferences file.
 */
package com.norrerio.pf.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.norrerio.pf.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Random;

public class FCMService extends FirebaseMessagingService {

    public static String reminderType = "reminder";
    Bitmap notificationImage = null;
    SharedPreferences prefs;
    /**
     * Used both for the builder and for the channel created on Android 8.0+. The two must stay
     * identical, or notifications are posted to a channel that was never created.
     */
    String channelId = "Pf_Notification";
    CharSequence channelName = "PF Notification";
    NotificationCompat.Builder notificationBuilder;
    Intent launchIntent;
    String activityToLaunch;
    PendingIntent pendingIntent;
    String title, body;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            // Reset for each message so a bitmap left over from an earlier push cannot appear in
            // one that has no image.
            notificationImage = null;
            // Title and body come only from the notification payload. A push without one makes
            // getNotification() return null, and the resulting exception ends in the catch below
            // with nothing posted.
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Log.d(FCMService.class.getSimpleName(), new Gson().toJson(remoteMessage.getData()));


            // The download runs inline before anything is posted. The inner finally closes the
            // stream and the outer finally disconnects, even if decoding throws. A connection
            // failure reaches the outer catch, so no notification appears. An undecodable body
            // leaves the bitmap null and falls back to the text layout.
            if (remoteMessage.getNotification().getImageUrl() != null) {
                URL url = new URL(remoteMessage.getNotification().getImageUrl().toString());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        notificationImage = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }

            // nextInt(10999) returns 0..10998, so ids fall in 1000..11998. Distinct ids keep each
            // message as its own notification instead of replacing the last one, but two messages
            // can still draw the same id. The id is also the request code of the tap's intent:
            // PendingIntent matching ignores extras, so with one code for all, a newer message's tap
            // would reuse (or rewrite) an older one's extras.
            Random random = new SecureRandom();
            int m = random.nextInt(10999) + 1000;

            // Keys are checked in a fixed order: activityToLaunch wins over screen_name, which
            // wins over action_url, and with none of them a tap opens IntroActivity. Each branch
            // forwards only its own key as an extra.
            if (remoteMessage.getData().containsKey("activityToLaunch")) {
                activityToLaunch = remoteMessage.getData().get("activityToLaunch");
                // A value beginning with "http", which also covers https, is opened as a URI with
                // ACTION_VIEW by whatever app handles it. Any other value is passed as an extra to
                // EPFOMainActivity.
                if (!activityToLaunch.startsWith("http")) {
                    launchIntent = new Intent(getApplicationContext(), com.norrerio.pf.activities.EPFOMainActivity.class);
                    launchIntent.putExtra("activityToLaunch", activityToLaunch);
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK
                    // empties that task first so EPFOMainActivity becomes its root.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // ONE_SHOT lets the intent fire only once. FLAG_IMMUTABLE is required for
                    // PendingIntents on Android 12 and later.
                    pendingIntent = PendingIntent.getActivity(this, m, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    Intent openUri = new Intent(Intent.ACTION_VIEW, Uri.parse(activityToLaunch));
                    openUri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pendingIntent = PendingIntent.getActivity(this, m, openUri, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                }
            } else if (remoteMessage.getData().containsKey("screen_name")) {
                launchIntent = new Intent(getApplicationContext(), com.norrerio.pf.activities.EPFOMainActivity.class);
                launchIntent.putExtra("screen_name", remoteMessage.getData().get("screen_name"));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // UPDATE_CURRENT makes an earlier matching PendingIntent with the same request
                // code take this message's extras instead of keeping its old ones.
                pendingIntent = PendingIntent.getActivity(this, m, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else if (remoteMessage.getData().containsKey("action_url")) {
                launchIntent = new Intent(getApplicationContext(), com.norrerio.pf.activities.EPFOMainActivity.class);
                launchIntent.putExtra("action_url", remoteMessage.getData().get("action_url"));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(this, m, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                launchIntent = new Intent(getApplicationContext(), com.norrerio.pf.activities.IntroActivity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                pendingIntent = PendingIntent.getActivity(this, m, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            // With an image, BigPictureStyle shows it full size when expanded and it also serves
            // as the large icon. Without one, BigTextStyle lets a long body expand past a single
            // line.
            if (notificationImage != null) {
                notificationBuilder.setContentTitle(title).setContentText(body)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setLargeIcon(notificationImage)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(notificationImage)
                                .setSummaryText(null))
                        .setSound(defaultSoundUri).setContentIntent(pendingIntent);
            } else {
                notificationBuilder.setContentTitle(title).setContentText(body)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26. Re-creating one with an existing id on every
            // message does not reset settings the user changed on it, such as its importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(m, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FCMService", "printlog error" + e + " ---");
        }
    }

    @Override
    public void onNewToken(String s){
        super.onNewToken(s);
        prefs = getApplicationContext().getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("Prefs_FirebaseToken",s).commit();
        Log.d("FireToken",s);
    }

}
