/*
 * Positive action that only hides the activity's progress indicator, reached through the captcha
 * callback's login callback; it starts no reload or retry.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RefreshAltListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaFetchCallback captchaCallback;

    RefreshAltListener(CaptchaFetchCallback captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // The retry counter is left unchanged, unlike the refresh listeners that reload the page.
        captchaCallback.loginCallback.activity.hideProgress();
    }
}
