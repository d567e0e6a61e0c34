package com.norrerio.pf.activities;

import android.text.Html;

import androidx.lifecycle.LiveData;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.EpfoRequestHelper;

import app.ui.AlertDialogHelper;

/**
 * Handles the login key-value response. A 200 with a body goes on to OTP token verification.
 * Anything else is sorted by status code and, for 400, by phrases in the server message.
 */
class PassbookLoginResultHandler implements EpfoRequestHelper.KeyValueCallback {
    final PassbookActivity hostActivity;
    final EPFORequestDataModel model;
    final String key;

    PassbookLoginResultHandler(PassbookActivity activity, EPFORequestDataModel model, String key) {
        this.hostActivity = activity;
        this.model = model;
        this.key = key;
    }

    @Override
    public void onResult(int i, KeyValuePairRequestModel keyValuePairRequestModel, String str) {
        // A 200 with a null model counts as a failure. It falls through to the branch for codes
        // other than 400 and 408.
        if (i != 200 || keyValuePairRequestModel == null) {
            if (i == 400) {
                // A finishing activity gets no UI at all, and progress is left as it is.
                if (hostActivity.isFinishing()) {
                    return;
                }
                hostActivity.hideProgress();
                // Matching is a case-insensitive substring test and the first phrase that matches
                // wins, so the order of these branches decides the outcome. str must be non-null
                // here or toLowerCase throws.
                if (str.toLowerCase().contains("invalid user name or password") || str.toLowerCase().contains("invalid uan/password")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidUserNamePassword_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidUserNamePassword_PassbookAct");
                    hostActivity.showLoginError(hostActivity.getString(R.string.invalid_uan_or_password));
                } else if (str.toLowerCase().contains("password is expired")) {
                    AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_passwordisexpired_PassbookAct");
                    AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.password_expired), hostActivity.getString(R.string.reset_password_message), true, hostActivity.getString(R.string.change_password),
                            new LoginPasswordChangeListener(this), false, null, null);
                } else if (str.toLowerCase().contains("invalid captcha")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidCaptchaCode_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidCaptchaCode_PassbookAct");
                    AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.incorrect_captcha), hostActivity.getString(R.string.invalid_captcha_message), true, hostActivity.getString(R.string.title_try_again),
                            new CaptchaResultListener(this, str), false, null, null);
                } else if (str.toLowerCase().contains("error while sending otp")) {
                    AnalyticsTracker.trackActivityEvent("Err_errWhileSendingOtp_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_errWhileSendingOtp_PassbookAct");
                    // The dialog waits until the status LiveData emits, and only a false value
                    // shows it. Each call registers another observer, which also receives any
                    // value already held.
                    hostActivity.getStatusLiveData().observe(hostActivity,
                            proceed -> showOtpSendFailure(key, proceed));
                } else if (str.toLowerCase().contains("invalid session")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidSession_PassbookAct");
                    hostActivity.getStatusLiveData().observe(hostActivity,
                            proceed -> showErrorRetry(str, key, proceed));
                } else {
                    // Html.fromHtml turns server markup into plain text for the dialog body.
                    AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.error), Html.fromHtml(str).toString(), true, hostActivity.getString(R.string.title_try_again),
                            new ReloginWithSavedUanListener(this), false, null, null);
                }
            } else if (i != 408) {
                if (hostActivity.isFinishing()) {
                    return;
                }
                LiveData<Boolean> statusData = hostActivity.getStatusLiveData();
                PassbookActivity passbookActivity = hostActivity;
                statusData.observe(passbookActivity, proceed -> onFollowUpDone(proceed));
            } else {
                if (hostActivity.isFinishing()) {
                    return;
                }
                hostActivity.getStatusLiveData().observe(hostActivity,
                        proceed -> showErrorRetryCancel(str, key, proceed));
            }
        } else {
            // The flag is cleared before the next request so the live data is preferred over the
            // local copy.
            Global.showLocalDataInPassbook = false;
            EpfoRequestHelper.getVerifyOtpToken(hostActivity, keyValuePairRequestModel, new PassbookDataCallback(this));
        }
    }

    /**
     * Progress was already hidden before this branch, so it is not hidden again here.
     */
    private void showOtpSendFailure(final String str, Boolean proceed) {
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.otp_sending_failed), hostActivity.getString(R.string.otp_sending_failed_message), true, hostActivity.getString(R.string.title_try_again),
                    new ReloginWithCaptchaListener(this, str), false, null, null);
        }
    }

    private void showErrorRetry(final String str, final String str2, Boolean proceed) {
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.error), Html.fromHtml(str).toString(), true, hostActivity.getString(R.string.title_try_again),
                    new ReloginOnErrorListener(this, str2), false, null, null);
        }
    }

    private void showErrorRetryCancel(final String str, final String str2, Boolean proceed) {
        // Progress is hidden on every emission, but the dialog appears only when proceed is false.
        hostActivity.hideProgress();
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.error), Html.fromHtml(str).toString(), true,
                    hostActivity.getString(R.string.title_try_again), new ReloginOnFailListener(this, str2),
                    true, hostActivity.getString(R.string.cancel),
                    new RestartActivityListener(this));
        }
    }

    /**
     * A false value hands the failure back to the activity after the spinner is removed.
     */
    private void onFollowUpDone(Boolean proceed) {
        hostActivity.hideProgress();
        if (!proceed) {
            hostActivity.onRequestFailed();
        }
    }
}
