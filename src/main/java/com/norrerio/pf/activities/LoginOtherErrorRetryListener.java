/*
 * Reloads the captcha like the other retry listeners, but reads sessionListener.errorMessage when
 * pressed instead of storing its own copy.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class LoginOtherErrorRetryListener implements AlertDialogHelper.PositiveClickListener {

  final SessionListener sessionListener;

  LoginOtherErrorRetryListener(SessionListener sessionListener) {
    this.sessionListener = sessionListener;
  }

  @Override
  public void onPositiveClick(AlertDialog dialog) {
    sessionListener.activity.refreshCaptcha(sessionListener.activity.uan, sessionListener.errorMessage);
  }
}
