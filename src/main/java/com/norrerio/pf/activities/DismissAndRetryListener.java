/*
 * Retry action for the error-body dialog that BodyResponseCallback opens through DialogUtils. It
 * dismisses the dialog itself, then asks the activity for a new captcha using its uan and the
 * stored message.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class DismissAndRetryListener implements DialogUtils.DialogCallback {

  final String message;
  final BodyResponseCallback bodyCallback;

  DismissAndRetryListener(BodyResponseCallback bodyCallback, String message) {
    this.bodyCallback = bodyCallback;
    this.message = message;
  }

  @Override
  public void onDialogAction(DialogInterface dialog) {
    dialog.dismiss();
    bodyCallback.sessionCallback.sessionListener.activity.refreshCaptcha(bodyCallback.sessionCallback.sessionListener.activity.uan, message);
  }
}
