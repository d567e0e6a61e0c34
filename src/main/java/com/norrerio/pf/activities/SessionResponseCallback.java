/*
 * First step after the session request. On 200 with a page, it builds a key-value body from saved
 * preferences and that page, then requests the home token, whose reply goes to
 * BodyResponseCallback. A 408 and every other failure show an error dialog with try again and
 * cancel, differing only in listener classes. Both dialogs wait on loadLocalDataFlag, so nothing
 * shows while local data is displayed.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel.KeyValuePairModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;

import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

class SessionResponseCallback implements EpfoRequestHelper.ObjectCallback {

  /**
   * Shared with every callback and listener down the chain; supplies the activity and
   * errorMessage.
   */
  final SessionListener sessionListener;

  SessionResponseCallback(SessionListener sessionListener) {
    this.sessionListener = sessionListener;
  }

  /**
   * Used for timeouts; the spinner is dismissed on every flag emission, and the dialog only when
   * the flag is false.
   */
  private void showRetryErrorDialog(final ClaimStatusActivity activity, String responseStr, String message, Boolean loadLocalData) {
    sessionListener.activity.dismissProgress();
    if (!loadLocalData)
      AlertDialogHelper.showAlertDialog(activity, sessionListener.activity.getString(R.string.error), Html.fromHtml(responseStr).toString(), true, sessionListener.activity.getString(R.string.title_try_again), new SessionRetryListener(this, message), true, sessionListener.activity.getString(R.string.cancel), new CancelListener(this));
  }

  private void showRetryErrorDialogOnFailure(final ClaimStatusActivity activity, String responseStr, String message, Boolean loadLocalData) {
    sessionListener.activity.dismissProgress();
    if (!loadLocalData)
      AlertDialogHelper.showAlertDialog(activity, sessionListener.activity.getString(R.string.error), Html.fromHtml(responseStr).toString(), true, sessionListener.activity.getString(R.string.title_try_again), new SessionFailureRetryListener(this, message), true, sessionListener.activity.getString(R.string.cancel), new SessionFailureCancelListener(this));
  }

  @Override
  public void onResult(int code, String object, String responseString) {
    if (code == 200 && object != null) {
      Global.showLocalDataInClaim = false;
      // Missing keys fall back to empty strings, so the request is still sent with a blank UAN or
      // cookie.
      SharedPreferences prefs = sessionListener.activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
      // request body: stored UAN, the returned page HTML and the session cookie
      List<KeyValuePairModel> mList = new ArrayList<>();
      mList.add(new KeyValuePairModel("UAN", prefs.getString("Prefs_UANNo", "")));
      mList.add(new KeyValuePairModel("HTML", object));
      mList.add(new KeyValuePairModel("Cookie", prefs.getString("Prefs_epfoCookie", "")));
      // Passing this lets BodyResponseCallback and its listeners reach the same sessionListener.
      EpfoRequestHelper.getHomeToken(sessionListener.activity, new KeyValuePairRequestModel(mList), new BodyResponseCallback(this));
    } else if (code == 408) {
      // Weak-reference lookup; the dialog is skipped if the activity is gone, finishing or
      // destroyed.
      final ClaimStatusActivity activity = sessionListener.activity.activityRef.get();
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
        sessionListener.activity.loadLocalDataFlag().observe(activity, loadLocalData -> showRetryErrorDialog(activity, responseString, sessionListener.errorMessage, loadLocalData));
    } else {
      // Covers every code except 408, including a 200 whose object is null.
      final ClaimStatusActivity activity = sessionListener.activity.activityRef.get();
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
        sessionListener.activity.loadLocalDataFlag().observe(activity, loadLocalData -> showRetryErrorDialogOnFailure(activity, responseString, sessionListener.errorMessage, loadLocalData));
    }
  }
}
