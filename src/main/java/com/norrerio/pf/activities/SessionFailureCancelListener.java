/*
 * Cancel action of SessionResponseCallback's failure dialog: clears the captcha, resets
 * loginInProgress to false, then refreshes the get-status button to match.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class SessionFailureCancelListener implements AlertDialogHelper.NegativeClickListener {

  final SessionResponseCallback sessionCallback;

  SessionFailureCancelListener(SessionResponseCallback sessionCallback) {
    this.sessionCallback = sessionCallback;
  }

  @Override
  public void onNegativeClick(AlertDialog dialog) {
    sessionCallback.sessionListener.activity.clearCaptcha();
    sessionCallback.sessionListener.activity.loginInProgress = false;
    sessionCallback.sessionListener.activity.updateGetStatusButton();
  }
}
