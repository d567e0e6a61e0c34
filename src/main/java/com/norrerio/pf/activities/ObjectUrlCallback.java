/*
 * Receives the object-URL response for one entry of the activity's request sequence. On 200 it
 * forwards the returned HTML and the saved cookie to getPassbookToken and hands the next result to
 * FetchResponseCallback. On any other code it either tries the next request or, for the last one,
 * shows an error dialog with retry and cancel buttons.
 */
package com.norrerio.pf.activities;

import com.norrerio.pf.activities.ClaimStatusActivity.ProcessRequestCallback;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

class ObjectUrlCallback implements EpfoRequestHelper.ObjectCallback {

    /**
     * Shared with the dialog listeners and FetchResponseCallback, which all reach the activity
     * through step.owner.
     */
    final ProcessRequestCallback step;

    ObjectUrlCallback(ProcessRequestCallback step) {
        this.step = step;
    }

    /**
     * Progress is dismissed for every flag value; the dialog appears only for false, offering a
     * captcha refresh or a cancel that clears the login state.
     */
    private void showUrlErrorDialog(ClaimStatusActivity activity, String message, Boolean success) {
        step.owner.dismissProgress();
        if (!success) {
            AlertDialogHelper.showAlertDialog(
                    activity,
                    step.owner.getString(R.string.error),
                    Html.fromHtml(message).toString(),
                    true,
                    step.owner.getString(R.string.title_try_again),
                    new ObjectUrlErrorRetryListener(this),
                    true,
                    step.owner.getString(R.string.cancel),
                    new ClearCaptchaCancelListener(this)
            );
        }
    }

    @Override
    public void onResult(int responseCode, String responseStr, String responseMessage) {

        if (responseCode == 200) {
            Global.showLocalDataInClaim = false;

            // The cookie is read from this private preferences file; a missing entry yields an
            // empty string rather than null, so the Cookie pair is always built.
            SharedPreferences prefs = step.owner.getSharedPreferences(
                    "EPFOBalSharedPrefs",
                    Context.MODE_PRIVATE
            );
            List<KeyValuePairRequestModel.KeyValuePairModel> model = new ArrayList<>();

            // The "HTML" and "Cookie" pairs are wrapped in a KeyValuePairRequestModel for the
            // passbook-token call.
            model.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", responseStr));
            model.add(new KeyValuePairRequestModel.KeyValuePairModel(
                    "Cookie",
                    prefs.getString("Prefs_epfoCookie", "")
            ));

            EpfoRequestHelper.getPassbookToken(
                    step.owner,
                    new KeyValuePairRequestModel(model),
                    new FetchResponseCallback(this)
            );

        } else {

            // With two requests, a failure at index 0 tries index 1, and a failure at index 1
            // shows the dialog.
            if ((step.requests.size() - 1) == step.index) {
                ClaimStatusActivity activity = step.owner.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
                 step.owner.loadLocalDataFlag().observe(
                        activity,
                        isShown -> showUrlErrorDialog(
                                activity,
                                responseMessage,
                                isShown
                        )
                );

            } else {
                step.owner.processNextRequest(step.requests, step.model, step.index + 1);
            }
        }
    }
}
