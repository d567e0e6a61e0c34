/*
 * Owns one pre-warmed Flutter engine and the "pfDataMethodChannel" channel that carries income tax
 * records, page launches and start, stop and restart commands between Android and Dart. init must
 * run before any other method: it builds the engine once, caches it under engineId, registers the
 * handler and wires NotificationBridgeActivity to the same engine. The send methods dereference
 * channel, so if they run before init they throw, and the exception is only printed. Requests go
 * out through invokeMethod with no reply callback; Dart answers later by calling a method ending
 * in "Result", and the handler routes that answer to the one shared callback field. Each request
 * overwrites that field, so when requests overlap, all answers go to the callback set last.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.norrerio.pf.models.IncomeTaxModel;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.lang.ref.WeakReference;

public class PfMethodChannelUtil
{
    private static String tag = "PfFlutterMethodChannelUtil";
    private static Context appContext;
    /**
     * Holds the context passed to init only weakly, so this class does not keep that screen alive;
     * readers fall back to appContext once it has been cleared.
     */
    private static WeakReference<Context> screenRef = new WeakReference<>(null);
    private static FlutterEngine engine;
    /**
     * Key under which init caches the engine; startActivityWithParams looks the engine up by the
     * same key, so the two must agree when the lookup runs.
     */
    public static String engineId = "PfEngine";
    /**
     * Set before the engine is built, so later init calls skip the whole block even if an earlier
     * attempt threw.
     */
    public static boolean initialized;
    private static MethodChannel.MethodCallHandler handler;

    private static MethodChannel channel;
    /**
     * Single slot for the pending request's callback; each request method replaces it, and every
     * income tax result from Dart is delivered to it. It stays null until a request method runs.
     */
    public static ResultCallback callback;

    /**
     *  initializing flutter engine
     * @param context Activity's context
     */
    public static void init(Context context) 
    {
        // Both references are refreshed on every call, even after initialization, so analytics
        // events use the screen of the latest caller.
        PfMethodChannelUtil.appContext = context.getApplicationContext();
        PfMethodChannelUtil.screenRef = new WeakReference<>(context);
        try {
            if (!PfMethodChannelUtil.initialized) {

                PfMethodChannelUtil.initialized = true;

                PfMethodChannelUtil.engine = new FlutterEngine(PfMethodChannelUtil.appContext);


                // Start executing Dart code to pre-warm the engine.
                PfMethodChannelUtil.engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());

                /**
                 * Cache your pre-warmed engine to use it later by key.
                 */
                FlutterEngineCache.getInstance().put(PfMethodChannelUtil.engineId, PfMethodChannelUtil.engine);

                PfMethodChannelUtil.handler = new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                        switch (call.method) {
                            // The four income tax result cases follow one rule: an "error" key of
                            // any value reports failure with null, and otherwise the "result"
                            // argument is passed on with success true. For example, {"error":
                            // null} still counts as failure, because hasArgument only checks that
                            // the key is present.
                            case "pfIncomeTaxInsertResult": {
                                Log.d(PfMethodChannelUtil.tag, "Insert Result :: " + call.arguments);


                                if (call.hasArgument("error")) {
                                    PfMethodChannelUtil.callback.deliver(null, false);

                                } else {
                                    PfMethodChannelUtil.callback.deliver(call.argument("result"), true);
                                }
                            }
                            break;
                            case "pfIncomeTaxUpdateResult": {
                                Log.d(PfMethodChannelUtil.tag, "Update Result :: " + call.arguments);

                                if (call.hasArgument("error")) {
                                    PfMethodChannelUtil.callback.deliver(null, false);

                                } else {
                                    PfMethodChannelUtil.callback.deliver(call.argument("result"), true);
                                }
                            }
                            break;
                            case "pfIncomeTaxGetAllResult": {
                                Log.d(PfMethodChannelUtil.tag, "Get All Result :: " + call.arguments);

                                if (call.hasArgument("error")) {
                                    PfMethodChannelUtil.callback.deliver(null, false);

                                } else {
                                    PfMethodChannelUtil.callback.deliver(call.argument("result"), true);
                                }
                            }
                            break;
                            case "pfIncomeTaxDeleteResult": {
                                Log.d(PfMethodChannelUtil.tag, "Delete Result :: " + call.arguments);

                                if (call.hasArgument("error")) {
                                    PfMethodChannelUtil.callback.deliver(null, false);

                                } else {
                                    PfMethodChannelUtil.callback.deliver(call.argument("result"), true);
                                }

                            }
                            break;
                            // Only logs the route: it replies success with null when "route" is
                            // present and notImplemented when it is absent.
                            case "GetFlutterCurrentRoute": {
                                    if (call.hasArgument("route")) {

                                            Log.d("Method Channel Flutter", "Name :: " + call.argument("route"));

                                            String method_name = PfMethodChannelUtil.engineId;
                                            result.success(null);

                                    } else {
                                        result.notImplemented();
                                    }
                            }
                            break;
                            case "MixPanelFirebaseEventMethod":
                            {
                                // A null event name is logged and dropped. A non-null name goes to
                                // both analytics utilities, named after the screen passed to init while it lives.
                                String mixPanelFirebaseEvent = call.argument("mixPanelFirebaseEvent");
                                if (mixPanelFirebaseEvent != null) {
                                    Context screen = screenRef.get() != null ? screenRef.get() : appContext;
                                    AnalyticsTracker.trackEvent(screen,mixPanelFirebaseEvent);
                                    AnalyticsLogger.logScreenEvent(screen,mixPanelFirebaseEvent);
                                }else {
                                    Log.e("Tag","mixPanelFirebaseEvent from flutter is empty or null");
                                }
                            }
                            break;
                            default:
                                result.notImplemented();
                        }
                    }

                };
                PfMethodChannelUtil.channel = new MethodChannel(PfMethodChannelUtil.engine.getDartExecutor().getBinaryMessenger(), "pfDataMethodChannel");
                PfMethodChannelUtil.channel.setMethodCallHandler(PfMethodChannelUtil.handler);;


                // Gives the notification bridge this same engine, so Dart code running in it
                // reaches both channels.
                NotificationBridgeActivity.setup(PfMethodChannelUtil.appContext,PfMethodChannelUtil.engine);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When we have to send calc info to flutter
     */
    public static void insertIncomeTax(Context context,IncomeTaxModel data, ResultCallback deliverResult) 
    {
        try {
            // The callback is stored before the send, so it is in place by the time Dart replies.
            PfMethodChannelUtil.callback = deliverResult;
            Gson gson = new Gson();
            String itcjson = gson.toJson(data);
            Log.w(tag, "insert Income Tax Cal Record: " + itcjson);
            PfMethodChannelUtil.channel.invokeMethod("pfIncomeTaxInsert", itcjson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    
    /**
     * Sends pfIncomeTaxGetAll with no argument; the records come back as the "result" argument of
     * pfIncomeTaxGetAllResult.
     */
    public static void getAllIncomeTax(Context context, ResultCallback deliverResult) 
    {
        try {
            PfMethodChannelUtil.callback = deliverResult;

            Log.w(tag, "insert Income Tax Cal Record: ");
            PfMethodChannelUtil.channel.invokeMethod("pfIncomeTaxGetAll", null);

        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    
    /**
     * Works like insertIncomeTax, but sends under pfIncomeTaxUpdate and is answered by
     * pfIncomeTaxUpdateResult.
     */
    public static void updateIncomeTax (Context context,IncomeTaxModel data, ResultCallback deliverResult) 
    {
        try 
        {
            PfMethodChannelUtil.callback = deliverResult;
            Gson gson = new Gson();
            String itcjson = gson.toJson(data);
            Log.w(tag, "insert Income Tax Cal Record: " + itcjson);
            PfMethodChannelUtil.channel.invokeMethod("pfIncomeTaxUpdate", itcjson);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Sends the given string unchanged, not as JSON, under pfIncomeTaxDelete; the answer comes
     * back through pfIncomeTaxDeleteResult.
     */
    public static void deleteIncomeTax (Context context,String data, ResultCallback deliverResult) 
    {
        try 
        {
            PfMethodChannelUtil.callback = deliverResult;

            Log.w(tag, "insert Income Tax Cal Record: ");
            PfMethodChannelUtil.channel.invokeMethod("pfIncomeTaxDelete", data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Sends the page parameters to Dart first and then opens a FlutterActivity on the cached
     * engine, so the pre-warmed Dart side has received methodName before the screen appears.
     * context must be an Activity; any other Context fails the cast after the parameters were
     * already sent, and that exception is only printed.
     */
    public static void startActivityWithParams(Context context,String methodName,PageParams data)
    {
        try
        {
            SharedPreferences sp = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // showAds always comes from the IS_SHOW_GDPR_MENU flag in "EPFOBalSharedPrefs" and
            // defaults to false when the flag is missing.
            data.setShowAds(sp.getBoolean("IS_SHOW_GDPR_MENU", false));
            String pjson = gson.toJson(data);
            Log.w(tag, "startPfModuleFlutterActivityWithParams parameters: " + pjson);
            PfMethodChannelUtil.channel.invokeMethod(methodName, pjson);

            context.startActivity(
                    FlutterActivity
                            .withCachedEngine(PfMethodChannelUtil.engineId)
                            .build((Activity) context)
            );

        }catch(Exception e)
        {
            e.printStackTrace();;
        }
    }

    
    /**
     * Sends the serialized parameters under startSmartLookFromFlutter; unlike
     * startActivityWithParams, it keeps showAds as the caller set it and opens no screen.
     */
    public static void startSmartLook(PageParams data)
    {
        try
        {
            Gson gson = new Gson();
            String pjson = gson.toJson(data);
            Log.w(tag, "startFlutterSmartLookFromAndroid parameters: " + pjson);
            PfMethodChannelUtil.channel.invokeMethod("startSmartLookFromFlutter", pjson);

        }catch(Exception e)
        {
            e.printStackTrace();;
        }
    }

    
    /**
     * This method and restartSmartLook send their command with no argument, and the handler has no
     * case for an answer to either.
     */
    public static void stopSmartLook()
    {
        try
        {
            Log.w(tag, "stopFlutterSmartLookFromAndroid parameters");
            PfMethodChannelUtil.channel.invokeMethod("stopSmartLookFromFlutter", null);

        }catch(Exception e)
        {
            e.printStackTrace();;
        }
    }

    
    public static void restartSmartLook()
    {
        try
        {
            Log.w(tag, "reStartSmartLookFromFlutter");
            PfMethodChannelUtil.channel.invokeMethod("reStartSmartLookFromFlutter", null);

        }catch(Exception e)
        {
            e.printStackTrace();;
        }
    }
}
