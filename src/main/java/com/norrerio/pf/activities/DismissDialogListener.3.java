package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Callback for the server error dialog on a 400 captcha response. It dismisses the dialog before
 * counting a retry and reloading the login page.
 */
class DismissDialogListener implements DialogUtils.DialogCallback {

    final CaptchaFetchCallback captchaCallback;

    DismissDialogListener(CaptchaFetchCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onDialogAction(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        captchaCallback.loginCallback.activity.retryCount++;
        captchaCallback.loginCallback.activity.showProgress();
        captchaCallback.loginCallback.activity.loadLoginPage();
    }
}
