/*
 * Retry action for the dialog shown on a 200 reply with an empty body: the positive button
 * refetches the captcha with the stored UAN and password.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class GenericErrorRetryListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchResponseHandler handler;
    final String uan;
    final String password;

    GenericErrorRetryListener(CaptchaFetchResponseHandler handler, String uan, String password) {
        this.handler = handler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Reaches the activity through handler.loginHandler.owner; both strings were captured when
        // the dialog was created.
        this.handler.loginHandler.owner.fetchCaptcha(this.uan, this.password);
    }
}
