/*
 * Fetches the member portal's start page on a background thread to get a session cookie, and saves
 * it in SharedPreferences under Prefs_epfoCookie. EpfoRequests.fetchCookie supplies the
 * preferences and starts it on a new Thread. On a 200 the page body goes to the ErrorCallback in
 * the json slot. Other statuses pass the server's JSON Message, and failures blank the stored
 * cookie and report 408 or 500.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norrerio.pf.R;

import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class CookieFetcher implements Runnable {
    final SharedPreferences preferences;
    final Context context;
    final EpfoRequests.ErrorCallback callback;

    CookieFetcher(final SharedPreferences preferences, Context context, EpfoRequests.ErrorCallback callback) {
        this.preferences = preferences;
        this.context = context;
        this.callback = callback;
    }

    public void run() {
        try {
            URL url = new URL("https://unifiedportal-mem.epfindia.gov.in/memberinterface/");
            OkHttpClient client = EpfoRequests.createHttpClient();
            Request request = new Request.Builder().url(url).build();
            if (request != null) {
                Response response = client.newCall(request).execute();
                if (response != null) {
                    if (response.code() == 200) {
                        final String body = response.body().string();
                        String cook;
                        // Session cookie is built from the last two Set-Cookie headers, or the last one if only one came.
                        try {
                            // With three Set-Cookie headers this takes indexes 1 and 2. It keeps
                            // only the name=value part of each, before its first ';', and appends
                            // both after the fixed prefix. With one header, size() - 2 is -1, get
                            // throws, and the catch below uses that header alone.
                            cook = "key=value; key=value; " + response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 2).split(";")[0] + "; "+
                                    response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 1).split(";")[0];
                            Log.d("TAG", "cookie received");


                            // serverId is written only when there are two or more headers, and
                            // holds the last header's name=value part. With a single header the
                            // earlier serverId is left as it was.
                            String ser  = response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 1).split(";")[0];
                            preferences.edit().putString("serverId", ser).apply();
                        } catch (IndexOutOfBoundsException e){
                            // With no Set-Cookie header at all this get also throws. The outer
                            // catch then blanks the cookie and reports 500 with an empty message.
                            cook = "key=value; key=value; " + response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 1).split(";")[0];
                            Log.d("TAG", "cookie received");

                        }

                        // The cookie is saved even when the Activity is finishing; only the
                        // callback is skipped.
                        preferences.edit().putString("Prefs_epfoCookie", cook).apply();
                        if (!((Activity) context).isFinishing()) {
                            AppUtils.runOnUiThread(() -> callback.onResult(response.code(), body, ""));
                        }
                    } else {
                        if (!((Activity) context).isFinishing()) {
                            // The body must be JSON with a Message field, otherwise the
                            // JSONException reaches the outer catch and the caller gets 500. A 302
                            // also comes here, since the client does not follow redirects.
                            String originalResponse = new JSONObject(response.body().string()).getString("Message");
                            if (!((Activity) context).isFinishing()) {
                                AppUtils.runOnUiThread(() -> callback.onResult(response.code(), null, originalResponse));
                            }

                        } else {
                            response.close();
                        }
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.runOnUiThread(() -> {
                            DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                        });
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // Timeouts report 408 with the time-out text. Other Exceptions and Throwables report
            // 500 with an empty message. In all three cases the cookie is blanked only while the
            // Activity is alive.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(() -> {
                    callback.onResult(408, null, context.getString(R.string.network_request_time_out));
                });
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(() -> {
                    callback.onResult(500, null, "");
                });
            }
            e.printStackTrace();
        } catch (Throwable throwable) {
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(() -> {
                    callback.onResult(500, null, "");
                });
                throwable.printStackTrace();
            }
        }
    }
}
