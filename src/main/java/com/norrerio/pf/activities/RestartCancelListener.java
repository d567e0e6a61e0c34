/*
 * Negative-button action that restarts the claim-status screen. It launches a new
 * ClaimStatusActivity from the current one, then finishes the current instance.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RestartCancelListener implements AlertDialogHelper.NegativeClickListener {
  final SessionListener sessionListener;

  RestartCancelListener(SessionListener sessionListener) {
    this.sessionListener = sessionListener;
  }

  @Override
  public void onNegativeClick(AlertDialog dialog) {
    sessionListener.activity.startActivity(new Intent(sessionListener.activity, ClaimStatusActivity.class));
    sessionListener.activity.finish();
  }
}
