/*
 * Try-again action of BodyResponseCallback's message dialog. It reloads the captcha for the
 * activity's uan, passing the message captured when the dialog was built rather than reading it at
 * click time.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ErrorRetryListener implements AlertDialogHelper.PositiveClickListener {

  final String errorMessage;
  final BodyResponseCallback bodyCallback;

  ErrorRetryListener(BodyResponseCallback bodyCallback, String errorMessage) {
    this.bodyCallback = bodyCallback;
    this.errorMessage = errorMessage;
  }

  @Override
  public void onPositiveClick(AlertDialog dialog) {
    bodyCallback.sessionCallback.sessionListener.activity.refreshCaptcha(bodyCallback.sessionCallback.sessionListener.activity.uan, errorMessage);
  }
}
