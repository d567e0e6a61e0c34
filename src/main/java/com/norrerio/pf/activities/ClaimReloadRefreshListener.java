/*
 * Try-again handler for claim captcha dialogs: it counts one more login attempt on the activity,
 * shows progress and restarts the login through retryLogin, reaching the activity through the
 * callback's login handler.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ClaimReloadRefreshListener implements AlertDialogHelper.PositiveClickListener {

    final ClaimCaptchaRefreshCallback callback;

    ClaimReloadRefreshListener(ClaimCaptchaRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        callback.loginHandler.activity.loginAttempts++;
        callback.loginHandler.activity.showProgress();
        callback.loginHandler.activity.retryLogin();
    }
}
