package app.util;

import android.content.Context;

/**
 * Sends one event to both analytics services.
 */
public class AnalyticsHelper {

    /**
     * A screen event carries the calling screen's name, as AnalyticsLogger.logScreenEvent adds it;
     * any other event is sent under its name alone.
     */
    public static void logEvent(Context context, String eventName, boolean screenEvent) {
        if (screenEvent) {
            AnalyticsLogger.logScreenEvent(context, eventName);
            AnalyticsTracker.trackEvent(context, eventName);
        } else {
            AnalyticsLogger.logEvent(context, eventName);
            AnalyticsTracker.trackActivityEvent(eventName);
        }
    }
}
