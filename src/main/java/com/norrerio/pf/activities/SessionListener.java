/*
 * Handles the login response for the claim-status activity. A 200 with a model stores it on the
 * activity and chains into fetchEpfoResponse with a SessionResponseCallback. A 400 is classified
 * by phrases in the lowercased response text and mapped to an analytics event and a matching
 * dialog or message. A 408 offers retry or cancel, and any other code shows the
 * service-unavailable state. Several branches wait on the activity's loadLocalDataFlag and act
 * only when it delivers false.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.EpfoRequestHelper;
import java.util.Locale;

class SessionListener implements EpfoRequestHelper.ModelCallback {

    final ClaimStatusActivity activity;
    /**
     * Given at construction and forwarded to the OTP, session and timeout retry listeners; it is
     * never shown as dialog text.
     */
    final String errorMessage;

    SessionListener(ClaimStatusActivity context, String input) {
        this.activity = context;
        this.errorMessage = input;
    }

    /**
     * Does not dismiss progress, because the 400 branch that registers it has already done so.
     */
    private void showOtpFailedDialog(String input, Boolean isShown) {
        if (!isShown) {
            Context ctx = activity;
            AlertDialogHelper.showAlertDialog(
                    ctx,
                    ctx.getString(R.string.otp_sending_failed),
                    ctx.getString(R.string.otp_sending_failed_message),
                    true,
                    ctx.getString(R.string.title_try_again),
                    new RetryListener(this, input),
                    false, null, null
            );
        }
    }

    /**
     * Shows the server text with HTML markup removed, unlike the OTP dialog, which uses fixed
     * strings.
     */
    private void showSessionErrorDialog(String response, String input, Boolean isShown) {
        if (!isShown) {
            Context ctx = activity;
            String cleanText = Html.fromHtml(response).toString();
            AlertDialogHelper.showAlertDialog(
                    ctx,
                    ctx.getString(R.string.error),
                    cleanText,
                    true,
                    activity.getString(R.string.title_try_again),
                    new LoginInvalidSessionRetryListener(this, input),
                    false, null, null
            );
        }
    }

    /**
     * Reached from the 408 branch, which has not dismissed progress yet, so it does so here for
     * every flag value.
     */
    private void showRetryDialog(String response, String input, Boolean isShown) {
        activity.dismissProgress();
        if (!isShown) {

            Context ctx = activity;
            String cleanText = Html.fromHtml(response).toString();
            AlertDialogHelper.showAlertDialog(
                    ctx,
                    ctx.getString(R.string.error),
                    cleanText,
                    true,
                    activity.getString(R.string.title_try_again),
                    new LoginTimeoutRetryListener(this, input),
                    true,
                    activity.getString(R.string.cancel),
                    new RestartCancelListener(this)
            );
        }
    }

    /**
     * For codes other than 200, 400 and 408; a true flag value only hides progress.
     */
    private void handleServiceUnavailable(Boolean isShown) {
        activity.dismissProgress();
        if (!isShown) {
            activity.showServiceUnavailable();
        }
    }

    @Override
    public void onResult(int responseCode, EPFORequestDataModel responseModel, String responseStr) {

        // A 200 with a null model is not treated as success; it falls to the final branch and is
        // handled as service unavailable.
        if (responseCode == 200 && responseModel != null) {
            Global.showLocalDataInClaim = false;
            activity.epfoModel = responseModel;
            // The session continues in SessionResponseCallback, which is handed this listener.
            EpfoRequestHelper.fetchEpfoResponse(activity, responseModel, new SessionResponseCallback(this));

        } else if (responseCode == 400) {

            // Skips all UI, including the progress dismissal, when the activity is already
            // finishing.
            if (!activity.isFinishing()) {
                activity.dismissProgress();

                // Phrases are tested in order and the first match wins; Locale.ROOT keeps
                // lowercasing independent of the device language. For example, "Invalid Captcha
                // entered" lowercases to contain "invalid captcha" and gets the captcha dialog,
                // and a text containing both "invalid session" and "invalid captcha" also lands
                // there because that test comes first.
                if (responseStr.toLowerCase(Locale.ROOT).contains("invalid user name or password") ||
                        responseStr.toLowerCase(Locale.ROOT).contains("invalid uan/password")) {

                    // Each recognised error is recorded under the same event name with both the
                    // tracker and the logger.
                    AnalyticsTracker.trackActivityEvent("Err_invalidUserNamePassword_ClaimStatusAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidUserNamePassword_ClaimStatusAct");
                    activity.showIncorrectDetails(activity.getString(R.string.invalid_uan_or_password));

                } else if (responseStr.toLowerCase(Locale.ROOT).contains("password is expired")) {

                    AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_ClaimStatusAct");
                    AnalyticsLogger.logActivityEvent("Err_passwordisexpired_ClaimStatusAct");
                    Context ctx = activity;
                    AlertDialogHelper.showAlertDialog(
                            ctx,
                            ctx.getString(R.string.password_expired),
                            ctx.getString(R.string.reset_password_message),
                            true,
                            ctx.getString(R.string.change_password),
                            new ProceedListener(this),
                            false,
                            null,
                            null
                    );

                } else if (responseStr.toLowerCase(Locale.ROOT).contains("invalid captcha")) {

                    AnalyticsTracker.trackActivityEvent("Err_invalidCaptchaCode_ClaimStatusAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidCaptchaCode_ClaimStatusAct");
                    Context ctx = activity;
                    AlertDialogHelper.showAlertDialog(
                            ctx,
                            ctx.getString(R.string.incorrect_captcha),
                            ctx.getString(R.string.invalid_captcha_message),
                            true,
                            ctx.getString(R.string.title_try_again),
                            new CaptchaOrRestartListener(this, responseStr),
                            false, null, null
                    );

                } else if (responseStr.toLowerCase(Locale.ROOT).contains("error while sending otp")) {

                    AnalyticsTracker.trackActivityEvent("Err_errWhileSendingOtp_ClaimStatusAct");
                    AnalyticsLogger.logActivityEvent("Err_errWhileSendingOtp_ClaimStatusAct");
                    // The OTP and session cases go through the flag observer, while the other 400
                    // cases show their dialog at once.
                    activity.loadLocalDataFlag().observe(activity, isShown -> showOtpFailedDialog(errorMessage, isShown));

                } else if (responseStr.toLowerCase(Locale.ROOT).contains("invalid session")) {

                    AnalyticsTracker.trackActivityEvent("Err_invalidSession_ClaimStatusAct");
                    AnalyticsLogger.logActivityEvent("Err_invalidSession_ClaimStatusAct");
                    activity.loadLocalDataFlag().observe(activity, isShown -> showSessionErrorDialog(responseStr, errorMessage, isShown));

                } else {

                    // Unmatched 400 text is shown as it is, after HTML is stripped.
                    Context ctx = activity;
                    String cleanText = Html.fromHtml(responseStr).toString();
                    AlertDialogHelper.showAlertDialog(
                            ctx,
                            ctx.getString(R.string.error),
                            cleanText,
                            true,
                            activity.getString(R.string.title_try_again),
                            new LoginOtherErrorRetryListener(this),
                            false,
                            null,
                            null
                    );
                }
            }

        } else if (responseCode == 408) {

            // Observers are registered only while the activity is not finishing.
            if (!activity.isFinishing()) 
            activity.loadLocalDataFlag().observe(activity, isShown -> showRetryDialog(responseStr, errorMessage, isShown));

        } else {

            if (!activity.isFinishing()) 
            activity.loadLocalDataFlag().observe(activity, this::handleServiceUnavailable);
        }
    }
}
