/*
 * Runs one prepared request on a background thread for EpfoRequests.sendRequestLogged and reports
 * through ResponseBodyCallback. A 200 passes the body text. Redirects, which the client does not
 * follow, pass the closed response with an empty string. Other statuses pass the server's message.
 * Failures blank the stored cookie.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrerio.pf.R;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class SendRequestLoggedTask implements Runnable {
    final OkHttpClient client;
    final Request request;
    final EpfoRequests.ResponseBodyCallback callback;
    final Context context;
    final SharedPreferences preferences;

    SendRequestLoggedTask(OkHttpClient client, Request request, EpfoRequests.ResponseBodyCallback callback, Context context, SharedPreferences preferences) {
        this.client = client;
        this.request = request;
        this.callback = callback;
        this.context = context;
        this.preferences = preferences;
    }

    public void run() {
        try {

            Response response = client.newCall(request).execute();
            if (response.code() == 200) {
                final String body = response.body().string();
                AppUtils.runOnUiThread(() -> callback.onResponseBody(response.code(), response, body));
            } else if (response.code() == 303) {
                response.close();
                AppUtils.runOnUiThread(() -> callback.onResponseBody(response.code(), response, ""));

            } else if (response.code() == 302) {
                response.close();
                AppUtils.runOnUiThread(() -> callback.onResponseBody(response.code(), response, ""));
            } else {
                // Other statuses are parsed for their "Message" field, and response is null on
                // this path. If the body is not JSON or has no "Message", the raw body is passed on.
                final String errorBody = response.body().string();
                String message;
                try {
                    // For a body {"Message":"Invalid"} the message is Invalid. For {"Error":1}
                    // optString falls back to the whole body text.
                    message = new JSONObject(errorBody).optString("Message", errorBody);
                } catch (JSONException je) {
                    message = errorBody;
                }
                final String originalResponse = message;
                AppUtils.runOnUiThread(() -> callback.onResponseBody(response.code(), null, originalResponse));
            }
        } catch (SocketTimeoutException e) {
            // A timeout blanks the cookie and reports 408 only while the Activity is alive. Other
            // Exceptions, including a failure reading the error body, report 500 and always blank
            // it.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(() -> callback.onResponseBody(408, null, context.getString(R.string.network_request_time_out)));
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.runOnUiThread(() -> callback.onResponseBody(500, null, "Unable to reach host, Please try again later."));
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }
    }
}
