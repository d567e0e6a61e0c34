/*
 * Follows the same request-and-rewrite flow as PassbookObjectFetcher, started by
 * fetchPassbookUrlData, but builds the next URL from the reply's data value instead of its object
 * value. On a 200 whose ValidateUserModel reports success, the caller's model becomes a GET to
 * getGetPassbookUrl() plus getData(), with its body removed, and is returned with 200. Otherwise
 * the caller gets 400 with the model's message, the server status with its JSON "Message", 408
 * through PassbookUrlTimeoutNotifier, or 500; the last two also empty the stored session cookie.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.ValidateUserModel;

import java.net.SocketTimeoutException;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

class PassbookUrlFetcher implements Runnable {

    /** HTTP client instance for executing requests. */
    final OkHttpClient client;

    /** The request to execute. */
    final Request request;

    /** The request data model — updated with the passbook URL after parsing the response. */
    final EPFORequestDataModel requestModel;

    /** Callback receiving the updated model or an error message. */
    final EpfoRequestHelper.ModelCallback callback;

    /** Application context. */
    final Context context;

    /** SharedPreferences — used to clear stored EPFO session cookie on failure. */
    final SharedPreferences preferences;

    PassbookUrlFetcher(OkHttpClient client, Request request, EPFORequestDataModel requestModel,
                       EpfoRequestHelper.ModelCallback callback, Context context, SharedPreferences preferences) {
        this.client = client;
        this.request = request;
        this.requestModel = requestModel;
        this.callback = callback;
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        try (Response response = client.newCall(request).execute()) {
            if (response != null && response.code() == 200) {
                if (response.body() != null) {
                    Gson gson = new Gson();
                    // The logged text is read with peekBody, which leaves the body intact for Gson
                    // below.
                    Log.e("DebugTag", " response   " + response.peekBody(Long.MAX_VALUE).string());
                    ValidateUserModel validateUserModel = gson.fromJson(response.peekBody(Long.MAX_VALUE).string(), ValidateUserModel.class);
                    if (validateUserModel.getSuccess()) {
                        // Example: getGetPassbookUrl() "B" and getData() "7" give the URL "B7"; if
                        // getData() returns null, the text "null" is appended.
                        requestModel.setAPIURL(requestModel.getGetPassbookUrl() + validateUserModel.getData());
                        requestModel.setMethod("GET");
                        // With the body null, the model now describes a body-less GET;
                        // toFormString, which buildGetRequest still calls, handles null.
                        requestModel.setBody(null);
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(response.code(), requestModel, "");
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
                    // An error body that is not JSON throws JSONException, which is reported as
                    // 500 with the cookie emptied.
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
            // On timeout, the cookie is emptied and 408 posted only while the Activity is live;
            // the general catch reports 500 regardless.
            if (!((Activity) context).isFinishing()) {
                preferences.edit().putString("Prefs_epfoCookie", "").apply();
                AppUtils.runOnUiThread(new PassbookUrlTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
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
