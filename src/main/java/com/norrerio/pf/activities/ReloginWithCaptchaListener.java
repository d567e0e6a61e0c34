/*
 * Try-again action for the OTP-sending-failed dialog. It fetches a new captcha with the activity's
 * stored UAN and the password captured when the listener was built.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ReloginWithCaptchaListener implements AlertDialogHelper.PositiveClickListener {

    final PassbookLoginResultHandler handler;
    final String password;

    ReloginWithCaptchaListener(PassbookLoginResultHandler handler, String password) {
        this.handler = handler;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.activity.fetchCaptcha(handler.activity.uan, password);
    }
}
