/*
 * Try-again handler for the dialog shown when the captcha body yields no model: it calls
 * refreshCaptcha with the UAN and password captured when the dialog was built.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryHtmlListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaResponseHandler handler;
    final String uan;
    final String password;

    RetryHtmlListener(CaptchaResponseHandler handler, String uan, String password) {
        this.handler = handler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.loginHandler.activity.refreshCaptcha(uan, password);
    }
}
