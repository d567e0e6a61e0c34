/*
 * Runs one prepared request on the worker thread that EpfoProfileRequests.executeRawRequest
 * starts. It posts the code, the Response and a string to a RawResponseCallback on the UI thread.
 * Non-200 codes close the response first, so the callback can read its code and headers but not
 * its body. Failures post a null Response and blank Prefs_epfoCookie, the time-out only while the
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

/**
 * Like DataRequestTask, but the Response is passed along too. The third argument is the page
 * text on 200 and a message otherwise.
 */
class ProfileRequestTask implements Runnable {
    final OkHttpClient httpClient;
    final Request request;
    final EpfoProfileRequests.RawResponseCallback callback;
    final Context context;
    final SharedPreferences preferences;

    ProfileRequestTask(OkHttpClient httpClient, Request request, EpfoProfileRequests.RawResponseCallback callback, Context context, SharedPreferences prefs) {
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
            if (response.code() == 200 && response.body() != null) {
                // string() reads and closes the body, so the callback must use body rather than
                // response.body().
                final String body = response.body().string();

                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), response, body);
                    }
                });
            } else if (response.code() == 302) {
                response.close();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), response, context.getString(R.string.something_went_wrong));
                    }
                });
            } else {
                response.close();
                final String message = context.getString(R.string.something_gone_wrong_please_try_again);
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), response, message);
                    }
                });
            }
        } catch (SocketTimeoutException e) {
            // context must be an Activity for this cast to succeed.
            if (!((Activity) context).isFinishing()) {

                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new ProfileTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception posts 500 with a fixed English message even when the Activity is
            // finishing, then blanks the cookie.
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
