/*
 * Try-again action of SessionResponseCallback's timeout dialog. It requests a new captcha for the
 * activity's uan, passing the error message stored at construction.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class SessionRetryListener implements AlertDialogHelper.PositiveClickListener {

  final String errorMessage;
  final SessionResponseCallback sessionCallback;

  SessionRetryListener(SessionResponseCallback sessionCallback, String errorMessage) {
    this.sessionCallback = sessionCallback;
    this.errorMessage = errorMessage;
  }

  @Override
  public void onPositiveClick(AlertDialog dialog) {
    sessionCallback.sessionListener.activity.refreshCaptcha(sessionCallback.sessionListener.activity.uan, errorMessage);
  }
}
