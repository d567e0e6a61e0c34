/*
 * Executes one prepared request on the worker thread that EpfoProfileRequests.executeTextRequest
 * starts, and posts the status code with page text or a message to a TextResponseCallback on the
 * UI thread. Only a 200 with a body carries text; other codes close the response and send null
 * text. Failures blank Prefs_epfoCookie in the given preferences, the time-out case only while the
 * Activity is not finishing.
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

class DataRequestTask implements Runnable {
    final OkHttpClient httpClient;
    final Request request;
    final EpfoProfileRequests.TextResponseCallback callback;
    final Context context;
    final SharedPreferences preferences;

    DataRequestTask(OkHttpClient httpClient, Request request, EpfoProfileRequests.TextResponseCallback callback, Context context, SharedPreferences prefs) {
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
            // A 200 whose body() is null falls through to the last branch and is reported with the
            // try-again message.
            if (response.code() == 200 && response.body() != null) {
                final String body = response.body().string();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), body, "");
                    }
                });
            } else if (response.code() == 302) {
                response.close();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), null, context.getString(R.string.something_went_wrong));
                    }
                });
            } else {
                response.close();
                final String message = context.getString(R.string.something_gone_wrong_please_try_again);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), null, message);
                    }
                });
            }
        } catch (SocketTimeoutException e) {
            // context must be an Activity for this cast to succeed.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new RequestTimeoutNotifier(this));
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
