/*
 * Receives the reply to the follow-up call GeneratedRequestRunner makes with
 * EpfoApi.getEpfoRequestData and maps it onto the runner's ModelCallback. A 200 with a body passes
 * the returned model, 409 and 400 pass the runner's original model with the server's "Message",
 * and any other status goes to UnhandledResponseNotifier. A transport failure shows the
 * network-error dialog through RetryPromptNotifier and never calls the callback.
 */
package app.util;

import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GeneratedResponseHandler implements Callback<EPFORequestDataModel> {


    /** The parent [GeneratedRequestRunner] that owns this request and its callback. */
    final GeneratedRequestRunner runner;

    GeneratedResponseHandler(GeneratedRequestRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
        AppUtils.runOnUiThread(new RetryPromptNotifier(this));
    }

    @Override
    public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
        if (response != null && response.code() == 200) {
            if (response.body() != null) {
                // This call is made directly, not posted through AppUtils.runOnUiThread as the
                // last branch is; a 200 with a null body gets no callback.
                runner.callback.onResult(response.code(),
                        response.body(),
                        ""
                );
            }
        } else if (response.code() == 409) {
            // If the error body cannot be parsed, the message stays empty rather than falling back
            // to a default text.
            String errorMessage = "";
            try {
                // Parse the server error message
                errorMessage = new JSONObject(
                        response.errorBody().string()
                ).getString("Message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            runner.callback.onResult(
                    response.code(),
                    runner.model,
                    errorMessage);
        } else if (response.code() == 400) {
            String errorMessage = "";
            try {
                // Parse the server error message
                errorMessage = new JSONObject(
                        response.errorBody().string()
                ).getString("Message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            runner.callback.onResult(
                    response.code(),
                    runner.model,
                    errorMessage);
        } else {
            AppUtils.runOnUiThread(new UnhandledResponseNotifier(this, response));
        }
    }
}
