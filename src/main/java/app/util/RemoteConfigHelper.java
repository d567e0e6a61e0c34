package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote settings read by the screens. No remote-config service is reachable, so every key has a
 * local default: the flutter* switches are off, so the native screens open; the
 * whichAdWillDisplay* keys are "0", meaning no ad before the step; banners are off; and
 * showCaptchaInMemberHomeModules is off, so a failed member-portal step returns to the screen that
 * asks for the UAN and password.
 */
public class RemoteConfigHelper {

    private static final Map<String, String> values = new HashMap<>();

    static {
        values.put("whichAdWillDisplayInEPFOLogin", "0");
        values.put("whichAdWillDisplayInPassbookDownload", "0");
        values.put("whichAdWillDisplayInClaimStatusToClaimStatusDetails", "0");
    }

    /**
     * A key without a value gives "", as an unset remote string does.
     */
    public static String getStringValue(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }

    /**
     * A key without a value gives false.
     */
    public static boolean getBooleanFlag(String key) {
        return Boolean.parseBoolean(values.get(key));
    }
}
