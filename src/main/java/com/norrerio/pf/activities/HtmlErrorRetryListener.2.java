package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action for the dialog that shows the HTML error body. It counts one more retry and
 * starts again from the login page.
 */
class HtmlErrorRetryListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaFetchCallback captchaCallback;

    HtmlErrorRetryListener(CaptchaFetchCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        captchaCallback.loginCallback.activity.retryCount++;
        captchaCallback.loginCallback.activity.showProgress();
        captchaCallback.loginCallback.activity.loadLoginPage();
    }
}
