/*
 * Handles the login submission's reply. A 200 with key-value data moves on to OTP-token
 * verification through a PassbookDataCallback, while failures are sorted by code. For a 400, the
 * server message is matched against known phrases to pick analytics events and a dialog: invalid
 * credentials, expired password, invalid captcha, OTP sending failure, invalid session, or a
 * generic error. A 408 shows the message with try again and cancel, and other failures go to the
 * activity's failure handler. Several branches wait for the status LiveData and act only when it
 * reports false.
 */
package com.norrerio.pf.activities;

import android.content.Intent;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.EpfoRequestHelper;

import app.ui.AlertDialogHelper;
import java.util.Locale;

class PassbookLoginResultHandler implements EpfoRequestHelper.KeyValueCallback {
    final PassbookActivity activity;
    /**
     * Login step's model; PassbookDataCallback copies its passbook URL onto the verification
     * result.
     */
    final EPFORequestDataModel loginData;
    /**
     * Passed on to the retry listeners for the next captcha fetch.
     */
    final String password;

    PassbookLoginResultHandler(PassbookActivity activity, EPFORequestDataModel model, String password) {
        this.activity = activity;
        this.loginData = model;
        this.password = password;
    }

    @Override
    public void onResult(int code, KeyValuePairRequestModel keyValuePairRequestModel, String message) {
        // A null model counts as failure even with code 200. Such a case is neither 400 nor 408,
        // so it registers onFollowUpDone.
        if (code != 200 || keyValuePairRequestModel == null) {
            if (code == 400) {
                // Returning here leaves the progress indicator as it is.
                if (activity.isFinishing()) {
                    return;
                }
                // For a 400, progress is hidden at once, before any dialog or observer.
                activity.hideProgress();
                // Matching is a case-insensitive substring test and the first phrase that matches
                // wins, so the order of these branches decides the outcome. message must be non-null
                // here or toLowerCase throws.
                if (message.toLowerCase(Locale.ROOT).contains("invalid user name or password") || message.toLowerCase(Locale.ROOT).contains("invalid uan/password")) {
                    // Credential errors stay on the form through showLoginError, with no dialog.
                    AnalyticsTracker.trackActivityEvent("Err_invalidUserNamePassword_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidUserNamePassword_PassbookAct");
                    activity.showLoginError(activity.getString(R.string.invalid_uan_or_password));
                } else if (message.toLowerCase(Locale.ROOT).contains("password is expired")) {
                    AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_passwordisexpired_PassbookAct");
                    // Dialog with a single change-password button, handled by
                    // LoginPasswordChangeListener.
                    AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.password_expired), activity.getString(R.string.reset_password_message), true, activity.getString(R.string.change_password),
                            new LoginPasswordChangeListener(this), false, null, null);
                } else if (message.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidCaptchaCode_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidCaptchaCode_PassbookAct");
                    // The original message is handed to CaptchaResultListener, which tests it for
                    // the same phrase to decide between refetching and restarting.
                    AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.incorrect_captcha), activity.getString(R.string.invalid_captcha_message), true, activity.getString(R.string.title_try_again),
                            new CaptchaResultListener(this, message), false, null, null);
                } else if (message.toLowerCase(Locale.ROOT).contains("error while sending otp")) {
                    AnalyticsTracker.trackActivityEvent("Err_errWhileSendingOtp_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_errWhileSendingOtp_PassbookAct");
                    // The OTP failure dialog waits for the status value instead of showing at
                    // once.
                    activity.getStatusLiveData().observe(activity,
                            proceed -> showOtpSendFailure(password, proceed));
                } else if (message.toLowerCase(Locale.ROOT).contains("invalid session")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidSession_PassbookAct");
                    activity.getStatusLiveData().observe(activity,
                            proceed -> showErrorRetry(message, password, proceed));
                } else {
                    // Unmatched 400 messages are shown as plain text; try again refetches the
                    // captcha with the activity's UAN.
                    AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(message).toString(), true, activity.getString(R.string.title_try_again),
                            new ReloginWithSavedUanListener(this), false, null, null);
                }
            } else if (code != 408) {
                if (activity.isFinishing()) {
                    return;
                }
                // Failures other than 400 and 408, including a 200 with a null model.
                LiveData<Boolean> statusData = activity.getStatusLiveData();
                PassbookActivity passbookActivity = activity;
                statusData.observe(passbookActivity, proceed -> onFollowUpDone(proceed));
            } else {
                if (activity.isFinishing()) {
                    return;
                }
                // A 408 gets both try again and cancel, where cancel restarts the activity.
                activity.getStatusLiveData().observe(activity,
                        proceed -> showErrorRetryCancel(message, password, proceed));
            }
        } else {
            Global.showLocalDataInPassbook = false;
            EpfoRequestHelper.getVerifyOtpToken(activity, keyValuePairRequestModel, new PassbookDataCallback(this));
        }
    }

    /**
     * Shown only on a false status value. Progress was already hidden in onResult.
     */
    private void showOtpSendFailure(final String password, Boolean proceed) {
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.otp_sending_failed), activity.getString(R.string.otp_sending_failed_message), true, activity.getString(R.string.title_try_again),
                    new ReloginWithCaptchaListener(this, password), false, null, null);
        }
    }

    /**
     * Invalid-session dialog. It shows the server message and retries by fetching a new captcha.
     */
    private void showErrorRetry(final String message, final String password, Boolean proceed) {
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(message).toString(), true, activity.getString(R.string.title_try_again),
                    new ReloginOnErrorListener(this, password), false, null, null);
        }
    }

    /**
     * Hides progress itself, since the 408 branch did not hide it.
     */
    private void showErrorRetryCancel(final String message, final String password, Boolean proceed) {
        activity.hideProgress();
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(message).toString(), true,
                    activity.getString(R.string.title_try_again), new ReloginOnFailListener(this, password),
                    true, activity.getString(R.string.cancel),
                    new RestartActivityListener(this));
        }
    }

    /**
     * On false the activity handles the failure; on true only progress is hidden.
     */
    private void onFollowUpDone(Boolean proceed) {
        activity.hideProgress();
        if (!proceed) {
            activity.onRequestFailed();
        }
    }

    /**
     * Cancel action of the 408 dialog. It starts a new PassbookActivity and finishes the current
     * one.
     */
    class RestartActivityListener implements AlertDialogHelper.NegativeClickListener {

        final PassbookLoginResultHandler handler;

        RestartActivityListener(PassbookLoginResultHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onNegativeClick(AlertDialog dialog) {
            handler.activity.startActivity(new Intent(handler.activity, PassbookActivity.class));
            handler.activity.finish();
        }
    }
}
