/*
 * Handles the reply to the home-token request started by ResponseCallback, reading the activity,
 * request list, index and request model from the ObjectUrlCallback that ResponseCallback wraps. A
 * 200 with a body passes that body to handlePassbookToken. Any other outcome either moves on to
 * the next list entry through processRequest with index + 1, or, when the current index is the
 * last one, observes the activity's status LiveData and shows one of three error dialogs.
 * TokenRetryClickListener and TokenRetryDismissListener, built here, lead back to fetchCaptcha
 * with the stored uan and password.
 */
package com.norrerio.pf.activities;

import android.text.Html;
import android.util.Log;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

class PassbookTokenCallback implements EpfoRequestHelper.ResponseCallback {
    /**
     * Parent callback; every activity and request-list access in this class goes through
     * responseCallback.objectUrlCallback, and the retry listeners reach back through this object.
     */
    final ResponseCallback responseCallback;

    PassbookTokenCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * Hides progress on every status emission but shows the generic error dialog only when the
     * emitted value is false; the dialog has a single OK button and no negative button.
     */
    private void showGenericError(PassbookActivity activity,Boolean just)
    {
        responseCallback.objectUrlCallback.passbookActivity.hideProgress();
        if (!just) {
            AlertDialogHelper.showAlertDialog(activity, responseCallback.objectUrlCallback.passbookActivity.getString(R.string.error), responseCallback.objectUrlCallback.passbookActivity.getString(R.string.something_gone_wrong_please_try_again), true, responseCallback.objectUrlCallback.passbookActivity.getString(R.string.ok), new PassbookRetryNestedListener(this)
                    , false, null, null);
        }
    }

    /**
     * Used for a 400 at the last index: DialogUtils builds the error dialog from the response's
     * error body, and its callback retries through TokenRetryDismissListener.
     */
    private void showHttpErrorWithRetry(PassbookActivity activity, Response<EPFORequestDataModel> response, Boolean just) {
        responseCallback.objectUrlCallback.passbookActivity.hideProgress();
        if (!just) {
            DialogUtils.showErrorFromResponse(activity, response.errorBody(), new TokenRetryDismissListener(this));
        }
    }

    /**
     * Used for the remaining failures at the last index; errorBodyStr is treated as HTML and
     * reduced to plain text with Html.fromHtml before being shown with a try-again button.
     */
    private void showHtmlErrorWithRetry(PassbookActivity activity, String html, Boolean just) {
        responseCallback.objectUrlCallback.passbookActivity.hideProgress();
        if (!just) {
            AlertDialogHelper.showAlertDialog(activity, responseCallback.objectUrlCallback.passbookActivity.getString(R.string.error), Html.fromHtml(html).toString(), true, responseCallback.objectUrlCallback.passbookActivity.getString(R.string.title_try_again), new TokenRetryClickListener(this), false, null, null);
        }
    }

    @Override
    public void onResult(int statusCode, Response<EPFORequestDataModel> responseBodyStr, String errorBodyStr) {
        Log.d("getPassbookTokenFrom", "Response :" + statusCode);

        // A 200 whose Response object is null fails this test and falls through to the final else
        // branch, not the 400 one.
        if (statusCode == 200 && responseBodyStr != null) {
            // Set for every 200 reply before the body is checked, so a 200 with an empty body also
            // sets it.
            Global.showLocalDataInPassbook = false;
            if (responseBodyStr.body() != null) {
                Log.d("getPassbookTokenFrom", "Call GetPassbook List :" + statusCode);
                responseCallback.objectUrlCallback.passbookActivity.handlePassbookToken(responseBodyStr.body());
            } else {
                // An empty body is handled like a failure. With a list of 3 entries, only index 2
                // is the last and shows an error; index 0 or 1 tries the next entry instead.
                if (responseCallback.objectUrlCallback.list.size() - 1 == responseCallback.objectUrlCallback.index) {

                    PassbookActivity activity = responseCallback.objectUrlCallback.passbookActivity.activityRef.get();
                    // The activity is re-read from activityRef and skipped if it is null,
                    // finishing or destroyed, so no observer or dialog is attached to an activity
                    // that is closing.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                        // The error is deferred to the status LiveData: each emission calls
                        // showGenericError with the emitted value.
                        responseCallback.objectUrlCallback.passbookActivity.getStatusLiveData().observe(activity, just -> showGenericError(activity,just));
                    }
                } else {
                    Log.d("getObjectUrlFromEPFO " + responseCallback.objectUrlCallback.index, "Call Process Request : " + statusCode);
                    // Moves to the next entry with the same request model; no bounds check is
                    // needed here because the last-index test above has already ruled out the
                    // final entry.
                    responseCallback.objectUrlCallback.passbookActivity.processRequest(responseCallback.objectUrlCallback.list, responseCallback.objectUrlCallback.requestModel, responseCallback.objectUrlCallback.index + 1);
                }
            }
        } else if (statusCode == 400) {
            if (responseCallback.objectUrlCallback.list.size() - 1 == responseCallback.objectUrlCallback.index) {
                // Only this branch is guarded: if reading the activity or observing throws, the
                // stack trace is printed and progress is hidden so the screen is not left loading.
                try {
                    PassbookActivity activity = responseCallback.objectUrlCallback.passbookActivity.activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                        responseCallback.objectUrlCallback.passbookActivity.getStatusLiveData().observe(activity, just -> showHttpErrorWithRetry(activity,responseBodyStr,just));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCallback.objectUrlCallback.passbookActivity.hideProgress();//hide
                }
            } else {
                responseCallback.objectUrlCallback.passbookActivity.processRequest(responseCallback.objectUrlCallback.list, responseCallback.objectUrlCallback.requestModel, responseCallback.objectUrlCallback.index + 1);
            }
        } else {
            // Any status other than 200 or 400 ends here: at the last index errorBodyStr is shown
            // as an HTML error with retry, otherwise the next entry is tried, as in the branches
            // above.
            if (responseCallback.objectUrlCallback.list.size() - 1 == responseCallback.objectUrlCallback.index) {

                PassbookActivity activity = responseCallback.objectUrlCallback.passbookActivity.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {

                    responseCallback.objectUrlCallback.passbookActivity.getStatusLiveData().observe(activity, just -> showHtmlErrorWithRetry(activity,errorBodyStr,just));
                }
            } else {
                responseCallback.objectUrlCallback.passbookActivity.processRequest(responseCallback.objectUrlCallback.list, responseCallback.objectUrlCallback.requestModel, responseCallback.objectUrlCallback.index + 1);
            }
        }
    }
}
