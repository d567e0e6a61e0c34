/*
 * Handles the reply to the passbook request. On HTTP 200 it stores the returned model on the
 * activity and navigates on. On any error it observes loadLocalDataFlag and, when the flag is
 * false, shows an error dialog whose try-again button refreshes the captcha with the password.
 * Unlike the login and captcha handlers, it never touches loginAttempts, so errors here are not
 * retried automatically.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;

import retrofit2.Response;

import java.net.HttpURLConnection;

class PassbookResponseHandler implements EpfoRequestHelper.ResponseCallback {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * Instantiates a new Passbook response handler.
     *
     * @param responseCallback the claim response callback
     */
    PassbookResponseHandler(ClaimResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * The password is passed into ReloginWithPasswordListener here, so the dialog keeps the value
     * read when this observer ran.
     */
    private void onPassbookHttpError(Response<EPFORequestDataModel> response, String password, Boolean loginBlocked) {
        responseCallback.activity.dismissProgress();
        if (!loginBlocked) {
            DialogUtils.showErrorFromResponse(responseCallback.activity, response.errorBody(), new ReloginWithPasswordListener(this, password));
        }
    }

    /**
     * Same as onPassbookHttpError, but it shows the server message as plain text with a single
     * try-again button.
     */
    private void onPassbookServerMessage(String message, String password, Boolean loginBlocked) {
        responseCallback.activity.dismissProgress();
        if (!loginBlocked) {
            AlertDialogHelper.showAlertDialog(responseCallback.activity, responseCallback.activity.getString(R.string.error), Html.fromHtml(message).toString(), true,
                    responseCallback.activity.getString(R.string.title_try_again), new ReloginErrorListener(this, password), false, null, null);
        }
    }

    /**
     * Handles Passbook HTTP responses.
     */
    @Override
    public void onResult(int code, Response<EPFORequestDataModel> response, String responseMessage) {
        // A 200 with a null Response fails this test and falls to the final else, showing
        // responseMessage.
        if (code == HttpURLConnection.HTTP_OK && response != null) {
            Global.showLocalDataInClaim = false;
            responseCallback.activity.dismissProgress();
            // When the body is null, only the progress indicator is dismissed and no dialog or
            // navigation follows.
            if (response.body() != null) {
                responseCallback.activity.epfoModel = response.body();
                // The new model does not carry the passbook URL, so it is copied from the request
                // model the callback holds.
                responseCallback.activity.epfoModel.setGetPassbookUrl(responseCallback.model.getGetPassbookUrl());
                responseCallback.activity.returnToHome = false;
                responseCallback.activity.showInterstitialAndNavigate();
            }
        } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            // If registering the observer throws, the catch still dismisses progress, so the
            // spinner does not stay up.
            try {
                if (!responseCallback.activity.isFinishing()) {
                    // responseCallback.text is read when the callback runs, not when it is
                    // registered.
                    responseCallback.activity.loadLocalDataFlag().observe(responseCallback.activity, loginBlocked -> onPassbookHttpError(response, responseCallback.text, loginBlocked));
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseCallback.activity.dismissProgress();
            }
        } else {
            // Every code other than 200 and 400, and a 200 with a null Response, ends here.
            if (!responseCallback.activity.isFinishing()) {
                responseCallback.activity.loadLocalDataFlag().observe(responseCallback.activity,
                        loginBlocked -> onPassbookServerMessage(responseMessage, responseCallback.text, loginBlocked));
            }
        }
    }
}
