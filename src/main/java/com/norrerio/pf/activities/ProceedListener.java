/*
 * Positive-button action that only calls the activity's openResetPassword; the dialog passed in is
 * not used.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ProceedListener implements AlertDialogHelper.PositiveClickListener {
  final SessionListener sessionListener;

  ProceedListener(SessionListener sessionListener) {
    this.sessionListener = sessionListener;
  }

  @Override
  public void onPositiveClick(AlertDialog dialog) {
    sessionListener.activity.openResetPassword();
  }
}
