package app.util;

import android.app.Activity;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.RequiresApi;

/**
 * Runs the action on back from Android 13 on, where back reaches a screen through its
 * OnBackInvokedDispatcher. Registered on creation; unregister before the screen goes away.
 */
@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class BackPressHandler {

    private final OnBackInvokedCallback callback;

    public BackPressHandler(Activity activity, Runnable onBack) {
        callback = onBack::run;
        activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public void unregister(Activity activity) {
        activity.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
    }
}
