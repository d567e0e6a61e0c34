/*
 * Positive-button action that requests a new captcha for the activity's uan. It passes along the
 * error message given when the listener was created.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class LoginTimeoutRetryListener implements AlertDialogHelper.PositiveClickListener {

  final String errorMessage;
  final SessionListener sessionListener;

  LoginTimeoutRetryListener(SessionListener sessionListener, String errorMessage) {
    this.sessionListener = sessionListener;
    this.errorMessage = errorMessage;
  }

  @Override
  public void onPositiveClick(AlertDialog dialog) {
    sessionListener.activity.refreshCaptcha(sessionListener.activity.uan, errorMessage);
  }
}
