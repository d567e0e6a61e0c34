/*
 * Retry listener tied directly to a login handler rather than a captcha handler: pressing the
 * positive button asks the handler's owning activity to fetch a new captcha with the UAN and
 * password given at construction.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.PassbookActivity.LoginResponseHandler;

import app.ui.AlertDialogHelper;

class HtmlRetryListener implements AlertDialogHelper.PositiveClickListener {
    final LoginResponseHandler loginHandler;
    final String uan;
    final String password;

    HtmlRetryListener(LoginResponseHandler loginHandler, String uan, String password) {
        this.loginHandler = loginHandler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Skips the captcha-handler hop used by similar listeners, going straight from the login
        // handler to its owner.
        this.loginHandler.owner.fetchCaptcha(this.uan, this.password);
    }
}
