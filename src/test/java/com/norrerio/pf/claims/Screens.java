package com.norrerio.pf.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrerio.pf.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives screens as a user would: waits for network answers and follows started activities. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp threads). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; dialog: " + dialogText());
            }
            Thread.sleep(20);
        }
    }

    /** Waits for `from` to start cls, then builds that screen with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Title and message of the dialog on screen ("" when none). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialog_title) == null) {
            return "";
        }
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.dialog_message)).getText();
    }

    static void clickDialogButton() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    /** Sets (or, with null, clears) a remote config value, as the console would. */
    @SuppressWarnings("unchecked")
    static void remoteConfig(String key, String value) throws Exception {
        Field values = app.util.RemoteConfigHelper.class.getDeclaredField("values");
        values.setAccessible(true);
        if (value == null) {
            ((Map<String, String>) values.get(null)).remove(key);
        } else {
            ((Map<String, String>) values.get(null)).put(key, value);
        }
    }
}
