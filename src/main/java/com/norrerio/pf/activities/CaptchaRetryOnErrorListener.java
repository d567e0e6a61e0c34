package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action for the generic captcha error dialog shown after automatic retries are used up.
 */
class CaptchaRetryOnErrorListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The captcha Handler.
     */
    final ClaimCaptchaRefreshCallback captchaHandler;

    /**
     * Instantiates a new Captcha retry on error listener.
     *
     * @param captchaHandler the captcha handler
     */
    CaptchaRetryOnErrorListener(ClaimCaptchaRefreshCallback captchaHandler) {
        this.captchaHandler = captchaHandler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Counting the manual retry keeps loginAttempts above maxLoginAttempts, so one more
        // failure shows the dialog again instead of retrying on its own.
        captchaHandler.loginHandler.activity.loginAttempts++;
        captchaHandler.loginHandler.activity.showProgress();
        captchaHandler.loginHandler.activity.retryLogin();
    }
}
