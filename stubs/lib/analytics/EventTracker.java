// Stand-in for the app's analytics service client (a Mixpanel-like event tracker; not served): records each event in the log only.
package analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class EventTracker {

    private static EventTracker instance;

    private EventTracker() {
    }

    /** One tracker per process; the token and the automatic-events flag select nothing here. */
    public static synchronized EventTracker getInstance(Context context, String token, boolean trackAutomaticEvents) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(String eventName) {
        trackWithProperties(eventName, null);
    }

    public void trackWithProperties(String eventName, JSONObject properties) {
        Log.i("EventTracker", eventName + (properties != null ? " " + properties : ""));
    }
}
