/*
 * Runs one prepared request on the thread getObjectUrl starts, parses a 200 body as
 * ValidateUserModel with Gson, and returns that model's object value through ObjectCallback. Any
 * other status reports the error body's "Message", a socket timeout reports 408 through
 * ObjectUrlTimeoutNotifier, and other exceptions report 500. This fetcher holds no preferences, so
 * the stored cookie is never cleared here.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.ValidateUserModel;

import java.net.SocketTimeoutException;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

class ObjectUrlFetcher implements Runnable{

    final OkHttpClient client;

    final Request request;

    final EpfoRequestHelper.ObjectCallback callback;

    final Context context;

    ObjectUrlFetcher(OkHttpClient client, Request request, EpfoRequestHelper.ObjectCallback callback, Context context) {
        this.client = client;
        this.request = request;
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
                    // Either flag suffices: getSuccess() true, or a non-null getStatus() equal to
                    // 0 even when getSuccess() is false. Anything else is a 400 with the model's
                    // own message.
                    if (validateUserModel.getSuccess() || (validateUserModel.getStatus() != null && validateUserModel.getStatus() == 0)) {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(response.code(), validateUserModel.getObject(), "");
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
                // A non-JSON error body throws here and ends as 500.
                String errorMessage = new JSONObject(response.peekBody(Long.MAX_VALUE).string()).getString("Message");
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), null, errorMessage);
                    }
                });
            }
        } catch (SocketTimeoutException e) {
            if (!((Activity) context).isFinishing()) {
                AppUtils.runOnUiThread(new ObjectUrlTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
            // Here finishing is checked inside the posted Runnable, while the timeout branch
            // checks before posting.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!((Activity) context).isFinishing()) {
                        callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
                    }
                }
            });
            e.printStackTrace();
        }
    }
}
