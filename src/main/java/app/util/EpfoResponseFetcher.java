/*
 * Runs one prepared OkHttp request on the thread fetchEpfoResponse starts for it and reports
 * through AppUtils.runOnUiThread. A 200 gives the whole body text, another status gives the JSON
 * "Message" from the error body, a socket timeout gives 408 via EpfoResponseTimeoutNotifier, and
 * other exceptions give 500. Timeouts and exceptions also empty the stored session cookie, but
 * only while the Activity behind context is not finishing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrerio.pf.R;

import java.net.SocketTimeoutException;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

class EpfoResponseFetcher implements Runnable {

    /** HTTP client instance for executing requests. */
    final OkHttpClient client;

    /** The request to execute. */
    final Request request;

    /** Callback receiving the response body or an error message. */
    final EpfoRequestHelper.ObjectCallback callback;

    /** Application context. */
    final Context context;

    /** SharedPreferences — used to clear stored EPFO session cookie on failure. */
    final SharedPreferences preferences;

    EpfoResponseFetcher(OkHttpClient client, Request request, EpfoRequestHelper.ObjectCallback callback,
                        Context context, SharedPreferences preferences) {
        this.client = client;
        this.request = request;
        this.callback = callback;
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        // try-with-resources closes the response when run leaves the block, so the body is copied
        // with peekBody first. The posted Runnables use only that copy and code(), which stays
        // valid.
        try (Response response = client.newCall(request).execute()) {
            // A 200 whose body() is null falls through with no callback.
            if (response != null && response.code() == 200) {
                if (response.body() != null) {
                    // Response body
                    String body = response.peekBody(Long.MAX_VALUE).string();
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(response.code(), body, "");
                        }
                    });
                }
            }else{
                // A non-JSON error page, or one without "Message", throws JSONException here and
                // is reported as 500 by the catch below.
                String errorMessage = new JSONObject(response.peekBody(Long.MAX_VALUE).string()).getString("Message");
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), null, errorMessage);
                    }
                });
            }
        } catch (SocketTimeoutException e) {
            // context must be an Activity, since it is cast here; while that Activity is
            // finishing, neither the cookie nor the callback is touched.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new EpfoResponseTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e){
            if (!((Activity) context).isFinishing()) {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
                    }
                });
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                e.printStackTrace();
            }
        }
    }
}
