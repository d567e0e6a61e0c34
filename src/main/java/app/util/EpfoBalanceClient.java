package app.util;

import android.app.Activity;

import com.norrerio.pf.api.EpfoApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The portal-page steps of the activate-UAN and know-your-UAN screens: the same session as
 * EpfoApiClient's forgot-password page, then each page's own backend method.
 */
public class EpfoBalanceClient {

    /**
     * Opens a member-portal session (SessionTask): stores the cookie and reports the page HTML on
     * the main thread.
     */
    public static void fetchSessionCookies(Activity activity, ResultCallback callback) {
        EpfoApiClient.startSession(activity, callback::onResult);
    }

    /**
     * The activate-UAN page's request, worked out from the portal page and cookie.
     */
    public static void requestBalance(Activity activity, KeyValuePairRequestModel requestModel, ServerResponseCallback callback) {
        EpfoApi.getActivateUanUrl(activity, requestModel, forward(activity, callback));
    }

    /**
     * The know-your-UAN page's request, worked out from the portal page and cookie.
     */
    public static void requestBalanceData(Activity activity, KeyValuePairRequestModel requestModel, ServerResponseCallback callback) {
        EpfoApi.getKnowYourUanUrl(activity, requestModel, forward(activity, callback));
    }

    /**
     * Every reply goes to the caller with its code; a failed call shows the stored failure
     * message instead, as EpfoApiClient.fetchMemberData does.
     */
    private static Callback<EPFORequestDataModel> forward(Activity activity, ServerResponseCallback callback) {
        return new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                callback.onServerResult(response.code(), response);
            }

            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                if (!activity.isFinishing()) {
                    AppUtils.runOnUiThread(() -> DialogUtils.showErrorAlert(activity, "onFailureDisplayMessage"));
                }
            }
        };
    }

    public interface ResultCallback {
        void onResult(int resultCode, String html, String errorMessage);
    }

    public interface ServerResponseCallback {
        void onServerResult(int resultCode, Response<EPFORequestDataModel> response);
    }
}
