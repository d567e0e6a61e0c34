package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action for the dialog that shows the server's message once captcha retries run out.
 */
class CaptchaRetryOnHtmlErrorListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The captcha Handler.
     */
    final ClaimCaptchaRefreshCallback captchaHandler;

    /**
     * Instantiates a new Captcha retry on html error listener.
     *
     * @param captchaHandler the captcha handler
     */
    CaptchaRetryOnHtmlErrorListener(ClaimCaptchaRefreshCallback captchaHandler) {
        this.captchaHandler = captchaHandler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        captchaHandler.loginHandler.activity.loginAttempts++;
        // Progress is shown again because every failure path dismisses it before its dialog
        // appears.
        captchaHandler.loginHandler.activity.showProgress();
        captchaHandler.loginHandler.activity.retryLogin();
    }
}
