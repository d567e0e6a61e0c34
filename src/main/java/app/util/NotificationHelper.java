/*
 * Posts high-priority notifications on one channel whose id, name and description are stored by
 * configure. showNotification registers the channel again and, when given a file, builds a view
 * intent for it through a FileProvider uri. It then posts under an id tied to the title. configure
 * must be called before showNotification, because the builder and the channel use the stored
 * channel fields.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.norrerio.pf.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    private static String channelId, channelName, channelDescription;
    /**
     * Maps a title to its notification id. A repeated title reuses the id, so the new notification
     * replaces the older one. Entries are never removed.
     */
    private static Map<String, Integer> notificationIds = new HashMap<>();

    private static void createChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static int notificationId(String message) {
        if (notificationIds.containsKey(message)) {
            return notificationIds.get(message);
        } else {
            // The current time truncated to 32 bits is used as the id for each new title.
            int ni = (int) System.currentTimeMillis();
            notificationIds.put(message, ni);
            return ni;
        }
    }

    public static void configure(Context context, String id, String name, String description) {
        channelId = id;
        channelName = name;
        channelDescription = description;

        createChannel(context);
    }

    public static void showNotification(Context context, String title, String message, String progress, File openFile) {
        // Re-registered before every post, so the channel exists even if the system channel was
        // removed after configure.
        createChannel(context);

        boolean autoCancel = true;
        boolean openFileIn = false;
        Uri fileUri = null;
        PendingIntent pendingIntent = null;

        // Set once an intent for opening the file is available
        boolean pickerAppear = false;
        // Only a non-null file turns on the open-file intent.
        if (openFile != null && !openFile.equals("")) {
            openFileIn = true;
        }

        Log.d("NotifyUtility", " OpenFile => " + openFileIn);

        if (openFileIn) {

            try {
                // The authority is the package name plus ".provider". It must match the provider
                // declared in the manifest, or this throws and the fallback below is used.
                fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", openFile);
            } catch (Exception e) {
                // Fall back to a file:// uri when the FileProvider can't serve the file
                fileUri = Uri.fromFile(openFile);
            }

            if (fileUri != null) {
                pickerAppear = true;
                Intent intentOpenFile = new Intent(Intent.ACTION_VIEW);
                String mimeType = FileUtils.getMimeType(context.getContentResolver(), fileUri);
                intentOpenFile.setDataAndType(fileUri, mimeType);
                intentOpenFile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentOpenFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
                // FLAG_UPDATE_CURRENT refreshes a matching intent that already exists.
                int flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                pendingIntent = PendingIntent.getActivity(context, 0, intentOpenFile, flag);
            }

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(autoCancel);
        // Without a file uri the notification has no tap action.
        if (openFileIn && pickerAppear) {
            builder.setContentIntent(pendingIntent);
        }

        Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        try {
            // Keyed by title, not by message. A failure to post, for example missing notification
            // permission, is printed and not rethrown.
            notificationManager.notify(notificationId(title), notification);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
