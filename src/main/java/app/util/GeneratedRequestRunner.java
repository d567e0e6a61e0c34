package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrerio.pf.R;
import com.norrerio.pf.api.EpfoApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

/**
 * Runs the generated request on a background thread, then sends the raw reply, the stored cookie
 * and the type to the server through EpfoApi.getEpfoRequestData. GeneratedResponseHandler reports
 * the outcome of that second call.
 */
class GeneratedRequestRunner implements Runnable {


    /** HTTP client instance for executing request. */
    final OkHttpClient client;

    /** The request to execute. */
    final Request request;

    /** SharedPreferences — used to read/clear the EPFO session cookie. */
    final SharedPreferences preferences;


    /** The fetch type sent with the follow-up request. */
    final String type;

    /** The UAN, required for ClaimStatus follow-up requests. */
    final String uan;

    /** Application context. */
    final Context context;

    /** Callback notified with the result or an error message. */
    final EpfoRequestHelper.ModelCallback callback;

    /** The request data model, returned with 409 and 400 results. */
    final EPFORequestDataModel model;


    /**
     * Creates a new [GeneratedRequestRunner].
     *
     * @param client          Configured HTTP client instance.
     * @param request         The request to execute.
     * @param preferences     SharedPreferences for session cookie management.
     * @param type            Fetch type ("ClaimStatus", "PassbookData", or other).
     * @param uan             The UAN — added to the follow-up request for ClaimStatus type.
     * @param context         Application context.
     * @param callback        The callback to notify on success or error.
     * @param model           Request data model.
     */
    GeneratedRequestRunner(OkHttpClient client,
                           Request request,
                           SharedPreferences preferences,
                           String type, String uan, Context context,
                           EpfoRequestHelper.ModelCallback callback,
                           EPFORequestDataModel model
    ) {
        this.client = client;
        this.request = request;
        this.preferences = preferences;
        this.type = type;
        this.uan = uan;
        this.context = context;
        this.callback = callback;
        this.model = model;
    }

    @Override
    public void run() {
        try {
            // This is a blocking call, so it must only run on the worker thread.
            try (Response response = client.newCall(request).execute()) {
            if (response.code() == 200) {
                List<KeyValuePairRequestModel.KeyValuePairModel> claimStatusRequest = new ArrayList<>();
                // The reply is read in full once and forwarded as the "Response" pair.
                claimStatusRequest.add(new KeyValuePairRequestModel.KeyValuePairModel("Response", response.peekBody(Long.MAX_VALUE).string()));
                // This is the session cookie saved at login, or "" if none is stored.
                claimStatusRequest.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", preferences.getString("Prefs_epfoCookie", "")));
                claimStatusRequest.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", type));
                // "PassbookData" adds the stored "Prefs_user_reg_id" as "PersonalId", and
                // "ClaimStatus" adds the UAN. Any other type sends only the three base pairs. A
                // null type throws here and is reported as 500.
                if(type.equals("PassbookData")){
                    String userId = preferences.getString("Prefs_user_reg_id","");
                    claimStatusRequest.add(new KeyValuePairRequestModel.KeyValuePairModel("PersonalId", userId));
                }
                if(type.equals("ClaimStatus")){
                    claimStatusRequest.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", uan));
                }
                // The follow-up is queued from the worker thread. Its result arrives through the
                // handler, not through this method.
                EpfoApi.getEpfoRequestData(context, new KeyValuePairRequestModel(claimStatusRequest), new GeneratedResponseHandler(
                        this
                ));
            } else {
                // A non-200 status from the first request skips the follow-up. The status and the
                // "Message" entry of the body are returned on the UI thread.
                String errorMessage = new JSONObject(response.peekBody(Long.MAX_VALUE).string()).getString("Message");
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.code(), null, errorMessage);
                    }
                });
            }
            }
        } catch (Exception e) {
            // Failures, including an unreadable error body, report 500 on the UI thread and clear
            // the stored cookie.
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
