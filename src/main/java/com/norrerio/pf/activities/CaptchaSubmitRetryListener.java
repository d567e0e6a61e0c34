/*
 * Retry action for a failed captcha submission, identical in effect to the first submit: it bumps
 * the attempt counter, shows progress and resubmits the current captcha field text.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class CaptchaSubmitRetryListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookActivity owner;

    CaptchaSubmitRetryListener(PassbookActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        this.owner.captchaSubmitAttempts++;
        this.owner.showProgress();
        PassbookActivity passbookActivity = this.owner;
        // The text is read at click time, so edits made before retrying are sent.
        passbookActivity.submitCaptcha(passbookActivity.captchaInput.getText().toString());
    }
}
