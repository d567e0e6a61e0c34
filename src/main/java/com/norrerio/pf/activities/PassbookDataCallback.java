/*
 * Handles the reply to the OTP-token verification that follows a successful login, which carries
 * the passbook request data. A 200 with a body stores it on the activity and copies the passbook
 * URL over from the login step's model. It then either shows the passbook or, depending on adMode
 * and RewardAdManager's static state, re-enables submit and notifies the activity. A 400 shows the
 * server's error body, and other codes show the raw body as text. Both dialogs retry by fetching a
 * new captcha with the handler's password; no retry counter is involved.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.DialogUtils;
import app.util.EpfoRequestHelper;
import app.util.RewardAdManager;

import retrofit2.Response;

class PassbookDataCallback implements EpfoRequestHelper.ResponseCallback {

    final PassbookLoginResultHandler handler;

    PassbookDataCallback(PassbookLoginResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Observer body for a 400. response must be non-null, since its error body is read.
     */
    private void showErrorBodyDialog(Response<EPFORequestDataModel> response, String password, Boolean proceedRetry) {
        handler.activity.hideProgress();
        if (!proceedRetry) {
            DialogUtils.showErrorFromResponse(
                    handler.activity,
                    response.errorBody(),
                    new DialogDismissRetryListener(this, password)
            );
        }
    }

    /**
     * Observer body for other failures. errorMessage is the raw response body, shown with markup
     * stripped.
     */
    private void showPassbookErrorDialog(String errorMessage, String password, Boolean proceedRetry) {
        handler.activity.hideProgress();
        if (!proceedRetry) {
            AlertDialogHelper.showAlertDialog(
                    handler.activity,
                    handler.activity.getString(R.string.error),
                    Html.fromHtml(errorMessage).toString(),
                    true,
                    handler.activity.getString(R.string.title_try_again),
                    new RetryLoginListener(this, password),
                    false,
                    null,
                    null
            );
        }
    }

    @Override
    public void onResult(int httpCode, Response<EPFORequestDataModel> response, String body) {

        // A 200 with a null Response falls to the last else branch.
        if (httpCode == 200 && response != null) {

            Global.showLocalDataInPassbook = false;
            // Progress hides on every 200 reaching here. A null body then leaves the screen with
            // no dialog and no further call.
            handler.activity.hideProgress();

            if (response.body() != null) {
                handler.activity.requestData = response.body();
                // Overwrites the passbook URL on the new data with the one from the login step's
                // model.
                handler.activity.requestData.setGetPassbookUrl(handler.loginData.getGetPassbookUrl());
                handler.activity.passbookLoading = false;

                // The string "0" skips every ad check; any other value consults RewardAdManager's
                // static fields.
                if (handler.activity.adMode.equals("0")) {

                    handler.activity.showPassbook(handler.activity.requestData);

                } else {

                    if (RewardAdManager.rewardedAd == null &&
                            RewardAdManager.rewardedInterstitialAd == null) {
                        handler.activity.submitButton.setEnabled(true);
                        handler.activity.onPassbookReady();

                    } else if (RewardAdManager.rewardStatus.equals("Success")) {
                        // "Success" and "Fail" both show the passbook, and "Requested" waits like
                        // the no-ad case. Any other status, or an ad present with no status match,
                        // does nothing further.
                        handler.activity.showPassbook(handler.activity.requestData);

                    } else if (RewardAdManager.rewardStatus.equals("Fail")) {
                        handler.activity.showPassbook(handler.activity.requestData);

                    } else if (RewardAdManager.rewardStatus.equals("Requested")) {
                        handler.activity.submitButton.setEnabled(true);
                        handler.activity.onPassbookReady();
                    }
                }
            }

        } else if (httpCode == 400) {

            // Only registering the observer is guarded. An exception later, when the lambda runs,
            // is not caught here.
            try {
                if (!handler.activity.isFinishing()) {
                    handler.activity.getStatusLiveData().observe(
                            handler.activity,
                            (Observer<Boolean>)
                                    (proceed) -> PassbookDataCallback.this.showErrorBodyDialog(response,
                                            handler.password, proceed)
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.activity.hideProgress();
            }

        } else {

            // Any non-400 failure, including a 200 with a null Response.
            if (!handler.activity.isFinishing()) {
                handler.activity.getStatusLiveData().observe(
                        handler.activity,
                        (Observer<Boolean>)
                                (proceed) -> PassbookDataCallback.this.showPassbookErrorDialog(body,
                                        handler.password, proceed)
                );
            }
        }
    }

    /**
     * Try-again action that fetches a new captcha with the password captured when the dialog was
     * built.
     */
    class RetryLoginListener implements AlertDialogHelper.PositiveClickListener {

        final PassbookDataCallback callback;
        final String password;

        RetryLoginListener(PassbookDataCallback callback, String password) {
            this.callback = callback;
            this.password = password;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            callback.handler.activity.fetchCaptcha(callback.handler.activity.uan, password);
        }
    }
}
