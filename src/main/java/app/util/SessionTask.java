/*
 * Opens an EPFO member portal session on a background thread and saves its cookie. run sends a GET
 * with the client from EpfoApiClient. On 200 it stores the cookie taken from the Set-Cookie
 * headers as Prefs_epfoCookie and returns the body through the callback on the UI thread. Other
 * codes return the Message field of the JSON error body. A timeout clears the cookie and goes
 * through TimeoutTask with 408, and other errors clear it and report 500. Callbacks are skipped
 * while the Activity context is finishing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.URL;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

/**
 * Holds what EpfoApiClient.startSession passes in. TimeoutTask reads context and callback from it.
 */
class SessionTask implements Runnable {
    final SharedPreferences preferences;
    final Context context;
    final EpfoApiClient.SessionCallback callback;

    SessionTask(SharedPreferences preferences, Context context, EpfoApiClient.SessionCallback callback) {
        this.preferences = preferences;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            URL url = new URL("https://unifiedportal-mem.epfindia.gov.in/memberinterface/");
            OkHttpClient client = EpfoApiClient.createHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            if (request != null) {

                // execute blocks this worker thread for up to the client's 240-second timeouts.
                Response response = client.newCall(request).execute();

                if (response != null) {
                    if (response.code() == 200) {
                        // The body is read here on the worker thread, so the UI callback only
                        // receives a string.
                        String body = response.body().string();
                        String cookie;
                        // The session cookie joins the last two Set-Cookie values; the last one is the server id
                        try {
                            // With headers A, B and C the cookie is B;C, each cut at its first
                            // semicolon. For example, JSESSIONID=x; Path=/ becomes JSESSIONID=x.
                            cookie = response.headers("Set-Cookie").get
                                            (response.headers("Set-Cookie").size() - 2).split(";")[0] + ";" +
                                    response.headers("Set-Cookie").get
                                            (response.headers("Set-Cookie").size() - 1).split(";")[0];

                            String serverId = response.headers("Set-Cookie").get
                                    (response.headers("Set-Cookie").size() - 1).split(";")[0];
                            preferences.edit().putString("serverId", serverId).apply();

                            System.out.println(serverId);
                        } catch (IndexOutOfBoundsException ex) {
                            // With a single Set-Cookie header, size minus 2 is -1 and get throws,
                            // so only that value is kept and serverId is left unchanged. With no
                            // header this get throws as well, and the outer catch reports 500.
                            cookie = response.headers("Set-Cookie").get
                                    (response.headers("Set-Cookie").size() - 1).split(";")[0];
                            Log.d("TAG", "cookie: " + cookie);
                        }

                        // apply writes asynchronously but makes the value visible at once to later
                        // reads from the same preferences.
                        preferences.edit().putString("Prefs_epfoCookie", cookie).apply();

                        if (!((Activity) context).isFinishing()) {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSessionResult(response.code(), body, "");
                                }
                            });
                        }
                    } else {
                        if (!((Activity) context).isFinishing()) {
                            // The error body must be JSON with a Message field; otherwise the
                            // JSONException reaches the outer catch and 500 is reported.
                            String message = new JSONObject(response.body().string()).getString("Message");

                            if (!((Activity) context).isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSessionResult(response.code(), null, message);
                                    }
                                });
                            }
                        } else {
                            // While the activity is finishing, the body is not read and the
                            // response is closed to release its connection.
                            response.close();
                        }
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                            }
                        });
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            // Leaves an empty cookie, so no earlier session value remains stored after a timeout.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new TimeoutTask(this));
            }
            e.printStackTrace();

        } catch (Exception e) {
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSessionResult(500, null, "");
                    }
                });
            }
            e.printStackTrace();
        } catch (Throwable th) {
            // Covers Errors that are not Exceptions, handled the same way as other failures with
            // 500.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSessionResult(500, null, "");
                    }
                });
                th.printStackTrace();
            }
        }
    }
}
