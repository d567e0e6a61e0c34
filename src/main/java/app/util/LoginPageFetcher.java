/*
 * Loads the login page on the thread fetchLoginPage starts and turns its Set-Cookie headers into
 * the session cookie that later requests send. The URL comes from "Prefs_EPFOURL", with a built-in
 * default, and is fetched with a plain GET through createHttpClient. On 200 the cookie is saved
 * under "Prefs_epfoCookie" and passed with the page text to LoginPageCallback. Errors give the
 * server's "Message", 408 on timeout via LoginTimeoutNotifier, or 500; each catch empties the
 * cookie and reports, but only while the Activity is not finishing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.SocketTimeoutException;
import java.net.URL;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

class LoginPageFetcher implements Runnable {

    final SharedPreferences preferences;
    final Context context;
    final EpfoRequestHelper.LoginPageCallback callback;


    LoginPageFetcher(SharedPreferences preferences, Context context, EpfoRequestHelper.LoginPageCallback callback) {
        this.preferences = preferences;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The default is used only when the key is absent; a stored value is used as is.
            String url = preferences.getString("Prefs_EPFOURL", "https://passbook.epfindia.gov.in/MemberPassBook/login");
            // A malformed stored URL throws MalformedURLException here and is reported as 500,
            // with the cookie emptied.
            URL apiUrl = new URL(url);
            OkHttpClient client = EpfoRequestHelper.createHttpClient();
            if (client != null) {
                Request request = null;

                // Request.Builder defaults to GET, and this request carries no headers from any
                // model.
                request = new Request.Builder().url(apiUrl).build();

                if (request != null) {
                    try (Response response = client.newCall(request).execute()) {
                        if (response != null) {
                            if (response!= null && response.code() == 200) {
                                // The body is copied with peekBody because try-with-resources
                                // closes the response before the posted callback runs.
                                String body = response.peekBody(Long.MAX_VALUE).string();

                                // session cookie: first Set-Cookie value plus the last one
                                String epfoCookie = response.headers("Set-Cookie").get(0).split(";")[0] +
                                        ";" + response.header("Set-Cookie").split(";")[0];
                                // Example: Set-Cookie values "A=1; Path=/" then "B=2; HttpOnly"
                                // give "A=1;B=2", since header() returns the last value. A single
                                // value "A=1; Path=/" gives "A=1;A=1", and no Set-Cookie at all
                                // throws IndexOutOfBoundsException, which is reported as 500.
                                preferences.edit().putString("Prefs_epfoCookie", epfoCookie).apply();
                                // The cookie is stored even if the Activity is finishing; only the
                                // callback is skipped.
                                if(!((Activity)context).isFinishing())
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(response.code(),body, epfoCookie, "");
                                    }
                                });
                            } else {
                                if(!((Activity)context).isFinishing()){
                                    // A non-JSON error page or a missing "Message" throws
                                    // JSONException, which the Exception catch reports as 500 with
                                    // the cookie emptied.
                                    String errorMessage = new JSONObject(response.peekBody(Long.MAX_VALUE).string()).getString("Message");
                                    // Checked again after parsing, so a finish that happens in the
                                    // meantime still suppresses the callback.
                                    if(!((Activity)context).isFinishing())
                                        AppUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onResult(response.code(),  null, null, errorMessage);
                                            }
                                        });
                                }
                            }
                        }else{
                            if(!((Activity)context).isFinishing())
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                                    }
                                });
                        }
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            if(!((Activity)context).isFinishing()){
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new LoginTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
            if(!((Activity)context).isFinishing()){
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(500, null, null, "");
                    }
                });
            }
            e.printStackTrace();
        } catch (Throwable error) {
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(500, null, null, "");

                    }
                });
                error.printStackTrace();
            }
        }
    }
}
