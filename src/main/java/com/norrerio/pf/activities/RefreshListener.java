/*
 * Refresh action for the login flow: the positive button counts a retry, shows progress and
 * reloads the login page on the activity reached through the captcha callback.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RefreshListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaFetchCallback captchaCallback;

    RefreshListener(CaptchaFetchCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // The counter goes up before the reload starts, so any check on it during loading sees
        // this attempt.
        captchaCallback.loginCallback.activity.retryCount++;
        captchaCallback.loginCallback.activity.showProgress();
        captchaCallback.loginCallback.activity.loadLoginPage();
    }
}
