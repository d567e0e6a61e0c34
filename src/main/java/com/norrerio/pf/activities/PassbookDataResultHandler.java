/*
 * Handles the result of the first EPFO request on the passbook screen and picks how the flow goes
 * on. A 200 with a model stores it on the host activity and passes it to
 * EpfoRequestHelper.fetchEpfoResponse with a PassbookHtmlSubmitHandler, the next step of the
 * chain. Failures split by code: a 400 is matched against known server phrases, while 408 and
 * other codes wait on the host's status LiveData before showing a dialog or reporting failure. The
 * dialog listeners keep a reference to this handler to reach hostActivity and key.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import androidx.lifecycle.LiveData;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.EpfoRequestHelper;

import app.ui.AlertDialogHelper;
import java.util.Locale;

/**
 * Later handlers and dialog listeners reach the activity and the request key through this object.
 */
class PassbookDataResultHandler implements EpfoRequestHelper.ModelCallback {
    final PassbookActivity hostActivity;
    final String key;

    PassbookDataResultHandler(PassbookActivity activity, String key) {
        this.hostActivity = activity;
        this.key = key;
    }

    @Override
    public void onResult(int code, EPFORequestDataModel ePFORequestDataModel, String message) {
        // A 200 without a model counts as a failure. Because it is neither 400 nor 408, it takes
        // the status-LiveData path that ends in onRequestFailed.
        if (code != 200 || ePFORequestDataModel == null) {
            if (code == 400) {
                // Checked before any UI work, so no dialog is built for an activity that is
                // closing.
                if (hostActivity.isFinishing()) {
                    return;
                }
                hostActivity.hideProgress();
                // Case-insensitive substring checks run in order and the first match wins. message
                // must be non-null or toLowerCase throws.
                if (message.toLowerCase(Locale.ROOT).contains("invalid user name or password") || message.toLowerCase(Locale.ROOT).contains("invalid uan/password")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidUserNamePassword_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidUserNamePassword_PassbookAct");
                    hostActivity.showLoginError(hostActivity.getString(R.string.invalid_uan_or_password));
                } else if (message.toLowerCase(Locale.ROOT).contains("password is expired")) {
                    AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_passwordisexpired_PassbookAct");
                    AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.password_expired), hostActivity.getString(R.string.reset_password_message), true, hostActivity.getString(R.string.change_password),
                            new PassbookPasswordChangeListener(this), false, null, null);
                } else if (message.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidCaptchaCode_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidCaptchaCode_PassbookAct");
                    // The server message is passed as the listener's key, and the listener checks it
                    // for the captcha phrase.
                    AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.incorrect_captcha), hostActivity.getString(R.string.invalid_captcha_message), true, hostActivity.getString(R.string.title_try_again),
                            new PassbookCaptchaRetryListener(this, message), false, null, null);
                } else if (message.toLowerCase(Locale.ROOT).contains("error while sending otp")) {
                    AnalyticsTracker.trackActivityEvent("Err_errWhileSendingOtp_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_errWhileSendingOtp_PassbookAct");
                    // The dialog waits until the status LiveData delivers a value, and only a
                    // false value shows the OTP failure dialog.
                    hostActivity.getStatusLiveData().observe(hostActivity,
                            proceed -> showOtpSendFailure(key, proceed));
                } else if (message.toLowerCase(Locale.ROOT).contains("invalid session")) {
                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_PassbookAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidSession_PassbookAct");
                    hostActivity.getStatusLiveData().observe(hostActivity,
                            proceed -> showErrorRetry(message, key, proceed));
                } else {
                    // Html.fromHtml turns markup in the server message into plain text for the
                    // dialog body. An unmatched 400 message retries with this handler's own key.
                    AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.error), Html.fromHtml(message).toString(), true, hostActivity.getString(R.string.title_try_again),
                            new PassbookRetryGenericListener(this), false, null, null);
                }
            } else if (code != 408) {
                if (hostActivity.isFinishing()) {
                    return;
                }
                // For codes other than 200, 400 and 408 no dialog is shown. onFollowUpDone hides
                // progress and calls onRequestFailed only when the status value is false.
                LiveData<Boolean> statusData = hostActivity.getStatusLiveData();
                PassbookActivity passbookActivity = hostActivity;
                statusData.observe(passbookActivity, proceed -> onFollowUpDone(proceed));
            } else {
                if (hostActivity.isFinishing()) {
                    return;
                }
                // For a 408 the retry dialog also offers Cancel, which relaunches the passbook
                // screen through PassbookRestartListener.
                hostActivity.getStatusLiveData().observe(hostActivity,
                        proceed -> showErrorRetryCancel(message, key, proceed));
            }
        } else {
            Global.showLocalDataInPassbook = false;
            hostActivity.epfoRequestData = ePFORequestDataModel;
            // This handler is passed into PassbookHtmlSubmitHandler so the next stage can still
            // reach hostActivity and key.
            EpfoRequestHelper.fetchEpfoResponse(hostActivity, hostActivity.epfoRequestData, new PassbookHtmlSubmitHandler(this));
        }
    }

    /**
     * proceed must be non-null because !proceed unboxes it. A true value shows nothing, and
     * progress is not hidden here.
     */
    private void showOtpSendFailure(final String key, Boolean proceed) {
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.otp_sending_failed), hostActivity.getString(R.string.otp_sending_failed_message), true, hostActivity.getString(R.string.title_try_again),
                    new PassbookRetryOtpListener(this, key), false, null, null);
        }
    }

    /**
     * For an invalid session, the retry reuses the key captured when the observer was added. There
     * is no Cancel button.
     */
    private void showErrorRetry(final String message, final String key, Boolean proceed) {
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.error), Html.fromHtml(message).toString(), true, hostActivity.getString(R.string.title_try_again),
                    new PassbookRetryErrorListener(this, key), false, null, null);
        }
    }

    /**
     * Unlike the two methods above, progress is hidden whether or not the dialog appears, and the
     * dialog has both Try again and Cancel.
     */
    private void showErrorRetryCancel(final String message, final String key, Boolean proceed) {
        hostActivity.hideProgress();
        if (!proceed) {
            AlertDialogHelper.showAlertDialog(hostActivity, hostActivity.getString(R.string.error), Html.fromHtml(message).toString(), true,
                    hostActivity.getString(R.string.title_try_again), new PassbookRetrySessionListener(this, key),
                    true, hostActivity.getString(R.string.cancel),
                    new PassbookRestartListener(this));
        }
    }

    /**
     * Progress is hidden either way. A true status value ends here with no further action.
     */
    private void onFollowUpDone(Boolean proceed) {
        hostActivity.hideProgress();
        if (!proceed) {
            hostActivity.onRequestFailed();
        }
    }
}
