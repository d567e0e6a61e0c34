/*
 * Try-again action for the login page's HTML error dialog. It increments the activity's retry
 * count, shows progress and reloads the login page.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class LoginErrorRetryListener implements AlertDialogHelper.PositiveClickListener {

    final LoginResponseCallback loginCallback;

    LoginErrorRetryListener(LoginResponseCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        loginCallback.activity.retryCount++;
        loginCallback.activity.showProgress();
        loginCallback.activity.loadLoginPage();
    }
}
