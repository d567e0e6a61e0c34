/*
 * Retry action for the dialog shown when the decoded captcha bytes produce no bitmap: the positive
 * button asks the owning activity to fetch a captcha again with stored credentials.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class CaptchaRetryListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchResponseHandler handler;
    final String uan;
    final String password;

    CaptchaRetryListener(CaptchaFetchResponseHandler handler, String uan, String password) {
        this.handler = handler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Uses the UAN and password fixed at construction, reached through handler, login handler
        // and owner in turn.
        this.handler.loginHandler.owner.fetchCaptcha(this.uan, this.password);
    }
}
