/*
 * Cancel action of SessionResponseCallback's timeout dialog: clears the captcha, ends
 * loginInProgress, then updates the get-status button so it reflects the ended login.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class CancelListener implements AlertDialogHelper.NegativeClickListener {

  final SessionResponseCallback sessionCallback;

  CancelListener(SessionResponseCallback sessionCallback) {
    this.sessionCallback = sessionCallback;
  }

  @Override
  public void onNegativeClick(AlertDialog dialog) {
    sessionCallback.sessionListener.activity.clearCaptcha();
    sessionCallback.sessionListener.activity.loginInProgress = false;
    sessionCallback.sessionListener.activity.updateGetStatusButton();
  }
}
