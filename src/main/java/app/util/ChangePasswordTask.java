/*
 * Sends the password-change request on a background thread and turns the HTTP status into an
 * ErrorCallback result. EpfoRequests.changePassword builds the client and request and starts it.
 * Try-with-resources closes the response, and failures blank the shared Prefs_epfoCookie
 * preference.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrerio.pf.R;

import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class ChangePasswordTask implements Runnable {
    final OkHttpClient client;
    final Request request;
    final Context context;
    final EpfoRequests.ErrorCallback callback;
    final SharedPreferences preferences;

    ChangePasswordTask(OkHttpClient client, Request request, Context context, EpfoRequests.ErrorCallback callback, SharedPreferences preferences) {
        this.client = client;
        this.request = request;
        this.context = context;
        this.callback = callback;
        this.preferences = preferences;
    }

    public void run() {
        try (Response response = client.newCall(request).execute()) {
            // The client does not follow redirects, so a 303 arrives here. It is the only status
            // treated as success, and the password_changed text is passed in the json slot.
            if (response.code() == 303) {
                final String json = context.getString(R.string.password_changed);
                AppUtils.runOnUiThread(() -> callback.onResult(response.code(), json, ""));
            } else if (response.code() == 302 || response.code() == 200) {
                AppUtils.runOnUiThread(() -> callback.onResult(response.code(), null, "Please check your input and try again"));
            } else {
                AppUtils.runOnUiThread(() -> callback.onResult(response.code(), null, context.getString(R.string.something_went_wrong)));
            }
        } catch (SocketTimeoutException e) {
            // On timeout the cookie is cleared and 408 reported only while the Activity is alive.
            // Any other Exception always clears it and reports 500.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(() -> callback.onResult(408, null, context.getString(R.string.network_request_time_out)));
            }
            e.printStackTrace();
        } catch (Exception e) {
            AppUtils.runOnUiThread(() -> callback.onResult(500, null, "Unable to reach host, Please try again later."));
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }
    }
}
