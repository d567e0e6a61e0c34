/*
 * Positive action that hides the progress indicator on the activity reached through the captcha
 * callback's login callback, without reloading or counting a retry.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RefreshFallbackListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaFetchCallback captchaCallback;

    RefreshFallbackListener(CaptchaFetchCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Its effect is the same as the alternate refresh listener; it only clears the spinner.
        captchaCallback.loginCallback.activity.hideProgress();
    }
}
