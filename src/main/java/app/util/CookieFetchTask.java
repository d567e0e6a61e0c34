/*
 * Opens a portal session on the worker thread that EpfoProfileRequests.fetchBalanceCookie starts.
 * It GETs the member interface page, builds a cookie string from the last two Set-Cookie headers,
 * and stores it as Prefs_epfoCookie, with the last header as serverId, in the preferences it was
 * given. It then posts the page text to the TextResponseCallback, or, for a non-200 code, the JSON
 * body's Message. The catch branches blank Prefs_epfoCookie and report 408 or 500, and every
 * report waits on the Activity not finishing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class CookieFetchTask implements Runnable {
    final SharedPreferences preferences;
    final Context context;
    final EpfoProfileRequests.TextResponseCallback callback;

    CookieFetchTask(SharedPreferences prefs, Context context, EpfoProfileRequests.TextResponseCallback callback) {
        this.preferences = prefs;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            URL captchaurl = new URL("https://unifiedportal-mem.epfindia.gov.in/memberinterface/");
            // No headers are set here beyond what the client's interceptor adds, and redirects are
            // off, so a redirect reply takes the non-200 branch.
            OkHttpClient httpClient = EpfoProfileRequests.createHttpClient();


            Request httprequest = new Request.Builder()
                    .url(captchaurl)
                    .build();

            if (httprequest != null) {
                final Response response = httpClient.newCall(httprequest).execute();
                if (response != null) {
                    if (response.code() == 200) {

                        // string() consumes and closes the body; the header list read next stays
                        // available on the Response.
                        final String body = response.body().string();
                        String cookie;
                        try {
                            // Keeps the name=value part of the last two Set-Cookie headers after a
                            // fixed prefix; with headers "A=1; Path=/", "B=2" and "C=3; HttpOnly"
                            // it appends "B=2; C=3".
                            cookie = "key=value; key=value; " + response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 2).split(";")[0] + "; " + response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 1).split(";")[0];
                            // serverId is rewritten only when two or more headers exist; with
                            // fewer, the line above throws first and the previously stored value
                            // stays.
                            String serverId = response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 1).split(";")[0];
                            preferences.edit().putString("serverId",serverId).apply();

                        } catch (IndexOutOfBoundsException e) {
                            // With a single header only its name=value follows the prefix; with
                            // none, get(-1) throws again, escapes this catch and reaches the outer
                            // Exception branch, which blanks the cookie and reports 500.
                            cookie = "key=value; key=value; " + response.headers("Set-Cookie").get(response.headers("Set-Cookie").size() - 1).split(";")[0];
                        }

                        // Written before the callback is posted, so code run from the callback can
                        // already read it.
                        preferences.edit().putString("Prefs_epfoCookie", cookie).apply();
                        if (!((Activity) context).isFinishing()) {
                            AppUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(response.code(), body, "");
                                }
                            });
                        }


                    } else {

                        if (!((Activity) context).isFinishing()) {
                            // A body that is not JSON or lacks Message throws JSONException, which
                            // the outer Exception branch turns into a blank cookie and a 500 with
                            // an empty message.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            final String message = jsonObject.getString("Message");

                            if (!((Activity) context).isFinishing()) {
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(response.code(), null, message);
                                    }
                                });
                            }
                        } else {
                            // With the Activity finishing, the unread body is only closed and
                            // nothing is reported.
                            response.body().close();
                        }
                    }
                } else {
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                final Context cx = context;
                                DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                            }
                        });
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            if (!((Activity) context).isFinishing()) {

                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new CookieTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (!((Activity) context).isFinishing()) {

                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(500, null, "");
                    }
                });
            }
            e.printStackTrace();
        } catch (Throwable t) {
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(500, null, "");
                    }
                });
                t.printStackTrace();
            }
        }
    }
}
