/*
 * Last step of the passbook chain, handling the getHomeToken response. A 200 with a body passes
 * that body to displayPassbookData, and a 200 with a null body shows the generic error dialog at
 * once. A 400 waits on the status LiveData and then shows the server's error body through
 * DialogUtils. Other failure codes wait the same way and show the message text with a Try again
 * button.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

import app.ui.AlertDialogHelper;

class PassbookSubmitResponseHandler implements EpfoRequestHelper.ResponseCallback {
    final PassbookHtmlSubmitHandler htmlHandler;

    PassbookSubmitResponseHandler(PassbookHtmlSubmitHandler htmlHandler) {
        this.htmlHandler = htmlHandler;
    }

    @Override
    public void onResult(int code, Response<EPFORequestDataModel> response, String message) {
        // A null Response counts as failure even with code 200, and then takes the message-text
        // branch below.
        if (code != 200 || response == null) {
            if (code == 400) {
                // If registering the observer throws, the exception is printed and progress is
                // hidden, so the screen is not left loading.
                try {
                    final PassbookActivity activity = htmlHandler.dataHandler.hostActivity.activityRef.get();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        htmlHandler.dataHandler.hostActivity.getStatusLiveData().observe(
                                activity,
                                proceed -> this.showResponseErrorBody(activity, response, htmlHandler.dataHandler.key, proceed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    htmlHandler.dataHandler.hostActivity.hideProgress();
                }
            } else {
                final PassbookActivity activity = htmlHandler.dataHandler.hostActivity.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    htmlHandler.dataHandler.hostActivity.getStatusLiveData().observe(
                            activity,
                            proceed -> this.showErrorDialog(activity, message, htmlHandler.dataHandler.key, proceed));
                }
            }
        } else {
            Global.showLocalDataInPassbook = false;
            // A 200 with an empty body hides progress and offers a retry.
            if (response.body() != null) {
                htmlHandler.dataHandler.hostActivity.displayPassbookData(response.body(), 0);
            } else {
                final PassbookActivity activity = htmlHandler.dataHandler.hostActivity.activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Calling showErrorDialog directly with proceed set to false skips the
                    // LiveData wait. The dialog body is the localized error string itself.
                    this.showErrorDialog(activity, htmlHandler.dataHandler.hostActivity.getString(R.string.error), htmlHandler.dataHandler.key, false);
                } else {
                    // With no usable activity, only progress is hidden and no retry is offered.
                    htmlHandler.dataHandler.hostActivity.hideProgress();
                }
            }
        }
    }

    /**
     * DialogUtils builds the dialog content from the error body. The retry uses the key captured
     * when the observer was added.
     */
    private void showResponseErrorBody(PassbookActivity passbookActivity, Response<EPFORequestDataModel> response, String key, Boolean proceed) {
        htmlHandler.dataHandler.hostActivity.hideProgress();
        if (!proceed) {
            DialogUtils.showErrorFromResponse(passbookActivity, response.errorBody(), new PassbookDismissRetryListener(this, key));
        }
    }

    /**
     * Progress is hidden first. A true status value shows nothing, and a false one offers Try
     * again with no Cancel.
     */
    private void showErrorDialog(PassbookActivity passbookActivity, String message, String key, Boolean proceed) {
        htmlHandler.dataHandler.hostActivity.hideProgress();
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(passbookActivity, htmlHandler.dataHandler.hostActivity.getString(R.string.error), Html.fromHtml(message).toString(), true, htmlHandler.dataHandler.hostActivity.getString(R.string.title_try_again),
                    new PassbookSubmitRetryListener(this, key), false, null, null);
        }
    }
}
