/*
 * Try-again action of SessionResponseCallback's failure dialog. It refreshes the captcha for the
 * activity's uan with the message captured when the dialog was shown.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class SessionFailureRetryListener implements AlertDialogHelper.PositiveClickListener {
    final SessionResponseCallback sessionCallback;
    final String errorMessage;

    SessionFailureRetryListener(SessionResponseCallback sessionCallback, String errorMessage) {
        this.sessionCallback = sessionCallback;
        this.errorMessage = errorMessage;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        sessionCallback.sessionListener.activity.refreshCaptcha(this.sessionCallback.sessionListener.activity.uan, this.errorMessage);
    }
}
