/*
 * Runs one prepared request in the background for EpfoRequests.sendRequestWithBody, whose POST
 * requests come from EpfoRequestHelper.buildRequest. It reports a status plus text to the
 * ErrorCallback. A 200 with a body passes that body as json, and other statuses pass null json and
 * an error message.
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

class SendRequestWithBodyTask implements Runnable {
    final OkHttpClient client;
    final Request request;
    final EpfoRequests.ErrorCallback callback;
    final Context context;
    final SharedPreferences preferences;

    SendRequestWithBodyTask(OkHttpClient client, Request request, EpfoRequests.ErrorCallback callback, Context context, SharedPreferences preferences) {
        this.client = client;
        this.request = request;
        this.callback = callback;
        this.context = context;
        this.preferences = preferences;
    }

    public void run() {
        try {

            Response response = client.newCall(request).execute();
            if (response.code() == 200 && response.body() != null) {
                // Reading the whole body here keeps the network read on this background thread;
                // the callback only receives the finished String.
                final String body = response.body().string();
                AppUtils.runOnUiThread(() -> callback.onResult(response.code(), body, ""));
            } else if (response.code() == 302) {
                // A 302 gets the something_went_wrong text and any other status gets the try-again
                // text. In both cases the response is closed unread.
                response.close();
                AppUtils.runOnUiThread(() -> callback.onResult(response.code(), null, context.getString(R.string.something_went_wrong)));
            } else {
                response.close();
                String json = context.getString(R.string.something_gone_wrong_please_try_again);
                AppUtils.runOnUiThread(() -> callback.onResult(response.code(), null, json));
            }
        } catch (SocketTimeoutException e) {
            // A timeout blanks the stored cookie and gives 408 only while the Activity is alive.
            // Other Exceptions give 500 with a fixed text and always blank it.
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
