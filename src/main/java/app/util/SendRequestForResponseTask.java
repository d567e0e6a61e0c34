/*
 * Runs one prepared request on a background thread for EpfoRequests.sendRequestForResponse. It
 * passes the OkHttp Response and a text to the ResponseBodyCallback. The body is read here before
 * the callback is posted, so callers use that string rather than the response body.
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

class SendRequestForResponseTask implements Runnable {
    final OkHttpClient client;
    final Request request;
    final EpfoRequests.ResponseBodyCallback callback;
    final Context context;
    final SharedPreferences preferences;

    SendRequestForResponseTask(OkHttpClient client, Request request, EpfoRequests.ResponseBodyCallback callback, Context context, SharedPreferences preferences) {
        this.client = client;
        this.request = request;
        this.callback = callback;
        this.context = context;
        this.preferences = preferences;
    }

    public void run() {
        try {

            Response response = client.newCall(request).execute();
            // A 200 with a body gives the body text. A 302, which the client does not follow, and
            // any other status close the response unread. They give a fixed error message instead,
            // but still pass the response so its code can be read.
            if (response.code() == 200 && response.body() != null) {
                final String body = response.body().string();
                AppUtils.runOnUiThread(() -> callback.onResponseBody(response.code(), response, body));

            } else if (response.code() == 302) {
                response.close();
                AppUtils.runOnUiThread(() -> callback.onResponseBody(response.code(), response, context.getString(R.string.something_went_wrong)));
            } else {
                response.close();
                String json = context.getString(R.string.something_gone_wrong_please_try_again);
                AppUtils.runOnUiThread(() -> callback.onResponseBody(response.code(), response, json));
            }
        } catch (SocketTimeoutException e) {
            // A timeout clears the stored cookie and reports 408 only while the Activity is alive.
            // Any other Exception always clears it and reports 500 with a fixed text.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(() -> callback.onResponseBody(408, null, context.getString(R.string.network_request_time_out)));
            }
            e.printStackTrace();
        } catch (Exception e) {
            AppUtils.runOnUiThread(() -> callback.onResponseBody(500, null, "Unable to reach host, Please try again later."));
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }
    }
}
