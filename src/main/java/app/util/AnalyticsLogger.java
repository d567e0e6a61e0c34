/*
 * Sends Firebase Analytics events through static methods that each get the FirebaseAnalytics
 * instance for a context and log one event. logUserEvent and logEvent first read the registration
 * id, UAN, mobile number and email from EPFOBalSharedPrefs and set them as the analytics user id
 * and user properties. logScreenEvent and logActivityEvent build names that gain an Off_ prefix
 * while either Global offline flag is set, and logSearchEvent sends a fixed search_event carrying
 * the query, device id and local time. Names longer than 40 characters are cut to their first 40.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrerio.pf.controller.AppController;
import com.norrerio.pf.models.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnalyticsLogger {

    /**
     * Uses the day-month-year, 24-hour pattern in the default locale and time zone. A new
     * formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    private static String formatTimestamp(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(new Date(timestamp));
    }

    /**
     * Writes the stored UAN, mobile number and email into the caller's bundle, so eventBundle must
     * not be null and is changed in place. A missing preference becomes an empty string. The
     * bundle key Mobile_NO differs in case from the Mobile_No user property.
     */
    public static void logUserEvent(Context context, String eventName, Bundle eventBundle) {


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        // These are set again on every call, so the latest stored values replace earlier ones
        // before the event is sent.
        firebaseAnalytics.setUserId(sharedPreferences.getString("Prefs_user_reg_id", ""));
        firebaseAnalytics.setUserProperty("UAN_No", sharedPreferences.getString("Prefs_UANNo", ""));
        firebaseAnalytics.setUserProperty("Mobile_No", sharedPreferences.getString("Prefs_MobileNo", ""));
        firebaseAnalytics.setUserProperty("Email_ID", sharedPreferences.getString("Prefs_referUserEmail", ""));

        eventBundle.putString("UAN_No", sharedPreferences.getString("Prefs_UANNo", ""));
        eventBundle.putString("Mobile_NO", sharedPreferences.getString("Prefs_MobileNo", ""));
        eventBundle.putString("Email_ID", sharedPreferences.getString("Prefs_referUserEmail", ""));


        // A null name skips the cut and is passed on as is. A 55-character name is sent as its
        // first 40 characters, which is the Firebase event name limit.
        if (eventName != null && eventName.length() > 40) {
            firebaseAnalytics.logEvent(eventName.substring(0, 40), eventBundle);
        } else {
            firebaseAnalytics.logEvent(eventName, eventBundle);
        }

    }

    /**
     * Sets the same user id and properties as logUserEvent, but the event carries an empty bundle.
     */
    public static void logEvent(Context context, String eventName) {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        Bundle eventBundle = new Bundle();

        firebaseAnalytics.setUserId(sharedPreferences.getString("Prefs_user_reg_id", ""));
        firebaseAnalytics.setUserProperty("UAN_No", sharedPreferences.getString("Prefs_UANNo", ""));
        firebaseAnalytics.setUserProperty("Mobile_No", sharedPreferences.getString("Prefs_MobileNo", ""));
        firebaseAnalytics.setUserProperty("Email_ID", sharedPreferences.getString("Prefs_referUserEmail", ""));


        if (eventName != null && eventName.length() > 40) {
            firebaseAnalytics.logEvent(eventName.substring(0, 40), eventBundle);
        } else {
            firebaseAnalytics.logEvent(eventName, eventBundle);
        }

    }

    /**
     * With a LoginActivity context and screenName Home, activityName becomes Login and the event
     * is Home_Login. A screenName containing Page is used alone, and the activity_name parameter
     * then keeps its Activity suffix. Any exception, including one from a null screenName, is
     * printed and does not reach the caller.
     */
    public static void logScreenEvent(Context context, String screenName) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            String eventName;
            String activityName = context.getClass().getSimpleName();

            if (screenName.contains("Page")) {
                eventName = screenName;
            } else {
                activityName = activityName.replace("Activity", "");
                eventName = screenName + "_" + activityName;
            }

            // The prefix is added before the cut, so it stays and takes four of the 40 characters.
            if (Global.showLocalDataInPassbook || Global.showLocalDataInClaim) {
                eventName = "Off_" + eventName;
            }

            if (eventName.length() > 40) {
                eventName = eventName.substring(0, 40);
            }

            Bundle eventBundle = new Bundle();
            eventBundle.putString("activity_name", activityName);

            Log.e("TAG", "Firebase  eventName " + eventName + " | resource name  : " + screenName + " | activity name  : " + activityName);
            firebaseAnalytics.logEvent(eventName, eventBundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes its context from AppController.currentActivity instead of a parameter. After the
     * prefix and the cut, the name serves both as the event name and as its activity_name
     * parameter.
     */
    public static void logActivityEvent(String activityName) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(AppController.currentActivity);

            if (Global.showLocalDataInPassbook || Global.showLocalDataInClaim) {
                activityName = "Off_" + activityName;
            }

            if (activityName.length() > 40) {
                activityName = activityName.substring(0, 40);
            }

            Bundle eventBundle = new Bundle();
            eventBundle.putString("activity_name", activityName);

            Log.e("TAG", "Firebase activity eventName " + activityName);
            firebaseAnalytics.logEvent(activityName, eventBundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the query is cut, not the event name: a 50-character query is sent as its first 40. A
     * null query throws at length(), which is caught, so no event is logged.
     */
    public static void logSearchEvent(String search_query, Context context) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            if (search_query.length() > 40) {
                search_query = search_query.substring(0, 40);
            }

            Bundle eventBundle = new Bundle();
            eventBundle.putString("activity_name", "search_event");
            eventBundle.putString("search_query", search_query);

            String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            eventBundle.putString("device_id", deviceID);

            long currentTimeMillis = System.currentTimeMillis();
            String formattedTime = formatTimestamp(currentTimeMillis);
            eventBundle.putString("formatted_time", formattedTime);

            Log.e("TAG", "Firebase activity eventName: " + eventBundle);
            firebaseAnalytics.logEvent("search_event", eventBundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
