/*
 * Handles the reply to the home-token request that SessionResponseCallback starts. A 200 with a
 * response passes the body's first claim to the activity. A 400 shows a dialog built from the
 * error body, and every other code shows an alert with the response text. Both error dialogs wait
 * on the activity's loadLocalDataFlag and are skipped while local data is shown. Everything is
 * reached through sessionCallback.sessionListener.activity.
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

class BodyResponseCallback implements EpfoRequestHelper.ResponseCallback {

  /**
   * Parent callback; the activity, its weak reference and the shared errorMessage are all read
   * through its sessionListener.
   */
  final SessionResponseCallback sessionCallback;

  BodyResponseCallback(SessionResponseCallback sessionCallback) {
    this.sessionCallback = sessionCallback;
  }

  /**
   * Runs each time the observed flag emits; the progress spinner is dismissed even when the flag
   * is true and no dialog follows.
   */
  private void showErrorBodyDialog(final ClaimStatusActivity activity, final Response<EPFORequestDataModel> response, String message, Boolean loadLocalData) {
    sessionCallback.sessionListener.activity.dismissProgress();
    if (!loadLocalData)
      DialogUtils.showErrorFromResponse(activity, response.errorBody(), new DismissAndRetryListener(this, message));
  }

  private void showErrorMessageDialog(final ClaimStatusActivity activity, String responseStr, String message, Boolean loadLocalData) {
    sessionCallback.sessionListener.activity.dismissProgress();
    if (!loadLocalData)
      AlertDialogHelper.showAlertDialog(activity, sessionCallback.sessionListener.activity.getString(R.string.error), Html.fromHtml(responseStr).toString(), true, sessionCallback.sessionListener.activity.getString(R.string.title_try_again), new ErrorRetryListener(this, message), false, null, null);
  }

  @Override
  public void onResult(int responseCode, Response<EPFORequestDataModel> response, String responseStr) {
    if (responseCode == 200 && response != null) {
      // Shared static flag, cleared as soon as the server answers with 200.
      Global.showLocalDataInClaim = false;
      // A null body is not forwarded; otherwise index 0 requests the first claim in the body.
      if (response.body() != null)
        sessionCallback.sessionListener.activity.requestClaimAtIndex(response.body(), 0);
    } else if (responseCode == 400) {
      try {
        // activityRef is a weak reference, so get() can return null; the dialog is then skipped.
        final ClaimStatusActivity activity = sessionCallback.sessionListener.activity.activityRef.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
          sessionCallback.sessionListener.activity.loadLocalDataFlag().observe(activity, loadLocalData -> showErrorBodyDialog(activity, response, sessionCallback.sessionListener.errorMessage, loadLocalData));
      } catch (Exception e) {
        e.printStackTrace();
        sessionCallback.sessionListener.activity.dismissProgress();
      }
    } else {
      // Reached for every code other than 400, and also for a 200 whose response is null.
      final ClaimStatusActivity activity = sessionCallback.sessionListener.activity.activityRef.get();
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
        sessionCallback.sessionListener.activity.loadLocalDataFlag().observe(activity, loadLocalData -> showErrorMessageDialog(activity, responseStr, sessionCallback.sessionListener.errorMessage, loadLocalData));
    }
  }
}
