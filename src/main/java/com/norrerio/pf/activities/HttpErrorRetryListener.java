/*
 * Try-again action for the captcha fetch's generic error dialog. It counts one more retry on the
 * activity, shows progress and reloads the login page, which leads back into the captcha request.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class HttpErrorRetryListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaFetchCallback captchaCallback;

    HttpErrorRetryListener(CaptchaFetchCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        captchaCallback.loginCallback.activity.retryCount++;
        captchaCallback.loginCallback.activity.showProgress();
        captchaCallback.loginCallback.activity.loadLoginPage();
    }
}
