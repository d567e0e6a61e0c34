/*
 * Try-again handler for LoginResponseHandler's timeout dialog: it calls refreshCaptcha with the
 * UAN and password captured when the dialog was built, not values read again from the input.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryPageListener implements AlertDialogHelper.PositiveClickListener {

    final LoginResponseHandler loginHandler;
    final String uan;
    final String password;

    RetryPageListener(LoginResponseHandler loginHandler, String uan, String password) {
        this.loginHandler = loginHandler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        loginHandler.activity.refreshCaptcha(uan, password);
    }
}
