/*
 * Retry action for the captcha dialog shown when the image bytes fail to decode: the positive
 * button asks the owning activity, reached through the handler's login handler, to fetch a captcha
 * again.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class CaptchaDecodeRetryListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchResponseHandler handler;
    final String uan;
    final String password;

    CaptchaDecodeRetryListener(CaptchaFetchResponseHandler handler, String uan, String password) {
        this.handler = handler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Sends the UAN and password captured when the dialog was built, not values read at click
        // time.
        this.handler.loginHandler.owner.fetchCaptcha(this.uan, this.password);
    }
}
