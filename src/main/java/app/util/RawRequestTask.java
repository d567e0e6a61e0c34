/*
 * Runs one prepared request on the worker thread started by
 * EpfoProfileRequests.executeLoggedRequest and posts each outcome to a RawResponseCallback on the
 * UI thread. Unlike ProfileRequestTask, it separates 303 from 302 and reads the error body for a
 * message instead of sending a fixed string. Time-outs and other exceptions blank Prefs_epfoCookie
 * and post a null Response, the time-out only while the Activity is not finishing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Executes a prepared request and posts the result with the Response on the UI thread. 302 and
 * 303 pass the response with an empty string. Other non-200 codes pass the body's "Message" with a
 * null response.
 */
class RawRequestTask implements Runnable {
    final OkHttpClient httpClient;
    final Request request;
    final EpfoProfileRequests.RawResponseCallback callback;
    final Context context;
    final SharedPreferences preferences;

    RawRequestTask(OkHttpClient httpClient, Request request, EpfoProfileRequests.RawResponseCallback callback, Context context, SharedPreferences prefs) {
        this.httpClient = httpClient;
        this.request = request;
        this.callback = callback;
        this.context = context;
        this.preferences = prefs;
    }

    @Override
    public void run() {
        try {
            final Response response = httpClient.newCall(request).execute();
            // Only the code is tested here; the body string is read now, so the passed Response
            // carries a consumed body.
            if (response.code() == 200) {
                final String body = response.body().string();

                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), response, body);
                    }
                });
            } else if (response.code() == 303) {
                response.close();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), response, "");
                    }
                });
            } else if (response.code() == 302) {
                response.close();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), response, "");
                    }
                });
            } else {
                // A non-200, non-redirect body is read as JSON, and its "Message" field is sent
                // with a null response. If the body is not JSON or has no "Message", the raw body
                // is sent.
                final String errorBody = response.body().string();
                String parsed;
                try {
                    // For a body {"Message":"Invalid UAN"} the message is "Invalid UAN"; for
                    // {"Code":5} or an HTML page it is the whole body text.
                    parsed = new JSONObject(errorBody).optString("Message", errorBody);
                } catch (JSONException je) {
                    parsed = errorBody;
                }
                final String message = parsed;
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), null, message);
                    }
                });

            }
        } catch (SocketTimeoutException e) {
            if (!((Activity) context).isFinishing()) {

                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new HistoryTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(500, null, "Unable to reach host, Please try again later.");
                }
            });
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }
    }
}
