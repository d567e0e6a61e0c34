/*
 * Sends named events to an analytics tracker and mirrors each event name to the log. Event names
 * are built from a resource name and the calling context's class name, and get an "Off_" prefix
 * while either Global local-data flag is set. Both methods catch and print every exception, so
 * tracking never interrupts the caller.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import analytics.EventTracker;
import org.json.JSONObject;

import com.norrerio.pf.controller.AppController;
import com.norrerio.pf.models.Global;

public class AnalyticsTracker {

    /**
     * Created once, when the class is first used, from the AppController instance, and shared by
     * both methods.
     */
    private static final EventTracker tracker = EventTracker.getInstance(AppController.getInstance(), "YOUR_MIXPANEL_TOKEN", true);

    public static void trackEvent(Context context, String resourceName) {
        try {
            String activityName = context.getClass().getSimpleName();
            String eventName = resourceName;
            // For resource "Submit" from MainActivity, activityName becomes "Main" and the event
            // is "Submit_Main". A name containing "Page" is sent as it is, and the property keeps
            // the full "MainActivity".
            if (!resourceName.contains("Page")) {
                activityName = activityName.replace("Activity", "");
                eventName = resourceName + "_" + activityName;
            }
            // Same prefix rule as trackActivityEvent, applied after the activity suffix, so the
            // example becomes "Off_Submit_Main".
            if (Global.showLocalDataInPassbook || Global.showLocalDataInClaim) {
                eventName = "Off_" + eventName;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activity_name", activityName);

            tracker.trackWithProperties(eventName, jsonObject);
            Log.e("TAG", "Mixpanel  eventName " + eventName + " | resource name  : " + resourceName + " | activity name  : " + activityName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackActivityEvent(String eventName) {
        try {
            if (Global.showLocalDataInPassbook || Global.showLocalDataInClaim) {
                eventName = "Off_" + eventName;
            }
            Log.e("TAG", "Mixpanel activity eventName " + eventName);
            tracker.track(eventName);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
