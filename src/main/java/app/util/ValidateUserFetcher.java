/*
 * Runs the login-validation request sendGeneratedRequest prepares. When the 200 body parses to a
 * ValidateUserModel with getSuccess() true, it packs three pairs for the next call: the raw body
 * text as "HTML", the stored session cookie as "Cookie", and "Login" as "Type". They reach
 * KeyValueCallback as a KeyValuePairRequestModel with 200. An unsuccessful model gives 400 with
 * its message, another status the error body's "Message", a timeout 408 via
 * ValidateUserTimeoutNotifier, and other exceptions 500; the last two also empty the cookie.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.ValidateUserModel;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

class ValidateUserFetcher implements Runnable {

    /** HTTP client instance for executing requests. */
    final OkHttpClient client;

    /** The request to execute. */
    final Request request;

    /** SharedPreferences — used to read and clear the stored EPFO session cookie. */
    final SharedPreferences preferences;

    /** Callback receiving the key/value result or an error message. */
    final EpfoRequestHelper.KeyValueCallback callback;

    /** Application context. */
    final Context context;

    ValidateUserFetcher(OkHttpClient client, Request request, SharedPreferences preferences,
                        EpfoRequestHelper.KeyValueCallback callback, Context context) {
        this.client = client;
        this.request = request;
        this.preferences = preferences;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        try (Response response = client.newCall(request).execute()) {
            if (response != null && response.code() == 200) {
                if (response.body() != null) {
                    Gson gson = new Gson();
                    ValidateUserModel validateUserModel = gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), ValidateUserModel.class);
                    // A false getSuccess() means no pairs are built; the model's own message is
                    // passed with 400.
                    if (validateUserModel.getSuccess()) {
                        List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModels = new ArrayList<>();
                        // The body is peeked a second time; peekBody leaves it unconsumed, so this
                        // is the same JSON text Gson just parsed.
                        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", response.peekBody(Long.MAX_VALUE).string()));
                        // The cookie is the one fetchLoginPage stored; if none was stored, or it
                        // was reset after a failure, the empty default is sent.
                        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", preferences.getString("Prefs_epfoCookie", "")));
                        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("Type","Login"));
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(response.code(), new KeyValuePairRequestModel(keyValuePairModels), "");
                            }
                        });
                    } else {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(400, null, validateUserModel.getMessage());
                            }
                        });
                    }
                }
            } else {
                if (response != null) {
                    // An error body that is not JSON, or that lacks "Message", ends in the 500
                    // branch instead.
                    String errorMessage = new JSONObject(response.peekBody(Long.MAX_VALUE).string()).getString("Message");
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(response.code(), null, errorMessage);
                        }
                    });
                }
            }
        } catch (SocketTimeoutException e) {
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new ValidateUserTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
            // This branch reports even when the Activity is finishing, unlike the timeout branch.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
                }
            });
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }
    }
}
