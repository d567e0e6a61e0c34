/*
 * Positive-button action whose branch depends on the error text fixed at construction, matched
 * case-insensitively with Locale.ROOT. The captcha refresh, however, receives
 * sessionListener.errorMessage as read at click time.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

import java.util.Locale;

class CaptchaOrRestartListener implements AlertDialogHelper.PositiveClickListener {

  final String errorMessage;
  final SessionListener sessionListener;

  CaptchaOrRestartListener(SessionListener sessionListener, String errorMessage) {
    this.sessionListener = sessionListener;
    this.errorMessage = errorMessage;
  }

  @Override
  public void onPositiveClick(AlertDialog dialog) {
    // a wrong captcha only needs a new one; anything else restarts the screen
    if (errorMessage.toLowerCase(Locale.ROOT).contains("invalid captcha"))
      sessionListener.activity.refreshCaptcha(sessionListener.activity.uan, sessionListener.errorMessage);
    else {
      // A new ClaimStatusActivity is started before this one finishes, so the user lands on a
      // fresh instance.
      sessionListener.activity.startActivity(new Intent(sessionListener.activity, ClaimStatusActivity.class));
      sessionListener.activity.finish();
    }
  }
}
