/*
 * Handles the reply to a claim request that carries a key-value body. A 200 with a body moves on
 * to the verify-OTP token request. A 400 is sorted by phrases in the lower-cased response text,
 * each logged to both analytics helpers and shown as its own dialog. A 408 offers retry or cancel,
 * and every other code shows the service-unavailable screen. Dialogs built inside observers wait
 * on loadLocalDataFlag and are skipped while local data is shown.
 */
package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;

import app.util.AnalyticsLogger;
import app.util.AnalyticsTracker;
import app.util.EpfoRequestHelper;
import java.util.Locale;

class ClaimResponseCallback implements EpfoRequestHelper.KeyValueCallback {

  /**
   * Passed to the retry listeners; the observer lambdas capture it through this.
   */
  final String text;
  final EPFORequestDataModel model;
  /**
   * Held directly rather than through a weak reference, so each branch checks isFinishing before
   * showing a dialog.
   */
  final ClaimStatusActivity activity;

  ClaimResponseCallback(ClaimStatusActivity activity, EPFORequestDataModel model, String text) {
    this.activity = activity;
    this.model = model;
    this.text = text;
  }

  /**
   * The dialog text comes from fixed string resources; content only goes to ReloginListenerD.
   */
  private void showOtpFailure(String content, Boolean loadLocalData) {
    if (!loadLocalData)
      AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.otp_sending_failed), activity.getString(R.string.otp_sending_failed_message), true, activity.getString(R.string.title_try_again), new ReloginListenerD(this, content), false, null, null);
  }

  /**
   * content may hold HTML; Html.fromHtml turns it into plain text for the dialog, and retryText
   * goes to the listener.
   */
  private void showSessionError(String content, String retryText, Boolean loadLocalData) {
    if (!loadLocalData)
      AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(content).toString(), true, activity.getString(R.string.title_try_again), new ReloginListenerE(this, retryText), false, null, null);
  }

  /**
   * The only dialog here with a negative button, which is wired to RestartActivityListener.
   */
  private void showErrorWithRetryAndCancel(String content, String retryText, Boolean loadLocalData) {
    activity.dismissProgress();
    if (!loadLocalData)
      AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(content).toString(), true, activity.getString(R.string.title_try_again), new ReloginListenerG(this, retryText), true, activity.getString(R.string.cancel), new RestartActivityListener(this));
  }

  /**
   * Reached for codes other than 200, 400 and 408, and for a 200 with a null body.
   */
  private void onLoadFailed(Boolean loadLocalData) {
    activity.dismissProgress();
    if (!loadLocalData)
      activity.showServiceUnavailable();
  }

  @Override
  public void onResult(int code, final KeyValuePairRequestModel body, String responseStr) {
    if (code == 200 && body != null) {
      Global.showLocalDataInClaim = false;
      // The same body is sent on to get the verify-OTP token, and that reply is handled by
      // PassbookResponseHandler.
      EpfoRequestHelper.getVerifyOtpToken(activity, body, new PassbookResponseHandler(this));
    } else if (code == 400) {
      if (!activity.isFinishing()) {
        // Progress is dismissed once for all 400 cases, so each branch below only has to choose
        // its dialog.
        activity.dismissProgress();
        // Phrases are tested top to bottom, so order decides overlaps; for example, "Invalid
        // Captcha" lower-cases to "invalid captcha", misses the first two tests and matches the
        // third.
        if (responseStr.toLowerCase(Locale.ROOT).contains("invalid user name or password") || responseStr.toLowerCase(Locale.ROOT).contains("invalid uan/password")) {
          AnalyticsTracker.trackActivityEvent("Err_invalidUserNamePassword_ClaimStatusAct");
          AnalyticsLogger.logActivityEvent("Err_invalidUserNamePassword_ClaimStatusAct");
          activity.showIncorrectDetails(activity.getString(R.string.invalid_uan_or_password));
        } else if (responseStr.toLowerCase(Locale.ROOT).contains("password is expired")) {
          AnalyticsTracker.trackActivityEvent("Err_passwordisexpired_ClaimStatusAct");
          AnalyticsLogger.logActivityEvent("Err_passwordisexpired_ClaimStatusAct");
          // The change-password button hands off to ReloadClaimsListener.
          AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.password_expired), activity.getString(R.string.reset_password_message), true, activity.getString(R.string.change_password), new ReloadClaimsListener(this), false, null, null);
        } else if (responseStr.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
          AnalyticsTracker.trackActivityEvent("Err_invalidCaptchaCode_ClaimStatusAct");
          AnalyticsLogger.logActivityEvent("Err_invalidCaptchaCode_ClaimStatusAct");
          // The full response text goes to the listener, not just the captcha phrase.
          AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.incorrect_captcha), activity.getString(R.string.invalid_captcha_message), true, activity.getString(R.string.title_try_again), new InvalidCaptchaListener(this, responseStr), false, null, null);
        } else if (responseStr.toLowerCase(Locale.ROOT).contains("error while sending otp")) {
          AnalyticsTracker.trackActivityEvent("Err_errWhileSendingOtp_ClaimStatusAct");
          AnalyticsLogger.logActivityEvent("Err_errWhileSendingOtp_ClaimStatusAct");
          // dialogs are only shown while local data is not displayed
          activity.loadLocalDataFlag().observe(activity, loadLocalData -> showOtpFailure(text, loadLocalData));
        } else if (responseStr.toLowerCase(Locale.ROOT).contains("invalid session")) {
          AnalyticsTracker.trackActivityEvent("Err_invalidSession_ClaimStatusAct");
          AnalyticsLogger.logActivityEvent("Err_invalidSession_ClaimStatusAct");
          activity.loadLocalDataFlag().observe(activity, loadLocalData -> showSessionError(responseStr, text, loadLocalData));
        } else {
          // An unmatched 400 shows the stripped server text at once, without waiting on
          // loadLocalDataFlag.
          AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.error), Html.fromHtml(responseStr).toString(), true, activity.getString(R.string.title_try_again), new ReloginListenerF(this), false, null, null);
        }
      }
    } else if (code == 408) {
      // Timeout: the dialog waits on the flag and offers both try again and cancel.
      if (!activity.isFinishing())
        activity.loadLocalDataFlag().observe(activity, loadLocalData -> showErrorWithRetryAndCancel(responseStr, text, loadLocalData));
    } else {
      if (!activity.isFinishing())
        activity.loadLocalDataFlag().observe(activity, this::onLoadFailed);
    }
  }
}
