/*
 * Retry action for the dialog shown when showing a 400 error body fails: the positive button calls
 * fetchCaptcha again on the owning activity.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class FetchRetryListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchResponseHandler handler;
    final String uan;
    final String password;

    FetchRetryListener(CaptchaFetchResponseHandler handler, String uan, String password) {
        this.handler = handler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // The credentials come from the login handler when the dialog was built, copied into this
        // listener, not read from the activity now.
        this.handler.loginHandler.owner.fetchCaptcha(this.uan, this.password);
    }
}
