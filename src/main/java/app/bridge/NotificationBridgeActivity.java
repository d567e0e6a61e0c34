/*
 * Exposes a Flutter method channel named "pf_native_notification" through which Dart code sets up
 * a notification channel and shows notifications through NotificationHelper. setup must run first:
 * it stores the context and engine in static fields, builds the handler and registers it on the
 * engine's binary messenger, and the helper calls later read the stored context. Calls are
 * dispatched by method name to createChannel or showNotification, and each of these checks its
 * arguments and only logs when a required one is null. Both handled methods answer success with
 * null whatever the checks decide, and unknown method names answer notImplemented.
 */
package app.bridge;

import android.content.Context;
import android.util.Log;

import app.util.NotificationHelper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public class NotificationBridgeActivity extends FlutterActivity 
{
    /**
     * Static state shared by every call; each setup call overwrites it, so the context and engine
     * from the latest call are used.
     */
    private static MethodChannel.MethodCallHandler handler;
    private static Context appContext;
    private static FlutterEngine engine;
    private static MethodChannel channel;

    public static void setup(Context context, FlutterEngine engine)
    {
        NotificationBridgeActivity.appContext = context;
        // An exception while building or registering the channel is printed and swallowed, and the
        // channel is then left unregistered.
        try {
            NotificationBridgeActivity.engine = engine;

            handler = new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                    switch (call.method)
                    {
                        case "initializeNotification":
                        {
                            // call.argument gives null for a missing key, and createChannel checks
                            // for that before configuring anything.
                            String channelId = (String) call.argument("channelId");
                            String channelName = (String) call.argument("channelName");
                            String channelDesc = (String) call.argument("channelDescription");
                            createChannel(channelId, channelName, channelDesc);

                            result.success(null);
                        }
                        break;

                        case "showNotification":
                        {

                            String title = (String) call.argument("title");
                            String contentText = (String) call.argument("content");
                            // The channel id passed on is read from the "groupKey" argument, and
                            // showNotification does not require it to be non-null.
                            String channelId = (String) call.argument("groupKey");
                            String filePath = (String) call.argument("filePath");


                            showNotification(title, contentText, channelId, filePath);


                            result.success(null);
                        }
                        break;

                        default:
                            result.notImplemented();
                    }
                }

            };

            channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "pf_native_notification");
            channel.setMethodCallHandler(handler);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls NotificationHelper.configure only when all three values are present; otherwise it only
     * logs an error, and the caller in the handler still replies success.
     */
    private static void createChannel(String channelId, String channelName, String channelDesc) {
        Log.d("NotifyMethodChannel",
                "method :: initializeNotification || Id :"+channelId+" , Name :"+channelName+" , Desc :"+channelDesc);

        if (channelId != null && channelName != null && channelDesc != null)
        {
                NotificationHelper.configure(appContext,channelId,channelName,channelDesc);
        }
        else
        {
            Log.e("NotificationUtility", "Channel parameters cannot be null");
        }
    }

    /**
     * Has three outcomes: a null title, content or path logs and shows nothing; an empty filePath
     * shows the notification with a null file; a non-empty path shows it with that File only if
     * the file exists, otherwise it only logs. For example, "" passes null as the file, while a
     * path to a missing file shows nothing.
     */
    private static void showNotification(String title, String contentText, String channelId, String filePath)
    {
        Log.d("NotifyMethodChannel",
                "method :: showNotification || title :" + title + " , Content :" + contentText + " , FilePath :" + filePath);

        if (title != null && contentText != null  && filePath != null)
        {
            if(!filePath.equals(""))
            {
                File file = new File(filePath);
                if (file.exists())
                {
                    NotificationHelper.showNotification(appContext,title,contentText,channelId,file);
                }
                else
                {
                    Log.e("NotificationUtility", "File does not exist: " + filePath);
                }
            }
            else
            {
                NotificationHelper.showNotification(appContext,title,contentText,channelId,null);
            }


        }
        else
        {
            Log.e("NotificationUtility", "Notification parameters cannot be null");
        }
    }



}
