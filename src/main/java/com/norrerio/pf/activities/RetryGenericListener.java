/*
 * Try-again handler for the dialog shown when a 200 captcha reply has no body: it calls
 * refreshCaptcha with the UAN and password captured when the dialog was built.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryGenericListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaResponseHandler handler;
    final String uan;
    final String password;

    RetryGenericListener(CaptchaResponseHandler handler, String uan, String password) {
        this.handler = handler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.loginHandler.activity.refreshCaptcha(uan, password);
    }
}
