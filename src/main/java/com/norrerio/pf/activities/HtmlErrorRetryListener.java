/*
 * Retry action for the dialog whose message comes from an HTML resource: pressing the positive
 * button refetches the captcha using credentials captured at construction.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class HtmlErrorRetryListener implements AlertDialogHelper.PositiveClickListener {
    final CaptchaFetchResponseHandler handler;
    final String uan;
    final String password;

    HtmlErrorRetryListener(CaptchaFetchResponseHandler handler, String uan, String password) {
        this.handler = handler;
        this.uan = uan;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Same call as the other retry listeners; only the dialog that installs it differs.
        this.handler.loginHandler.owner.fetchCaptcha(this.uan, this.password);
    }
}
