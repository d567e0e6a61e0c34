/*
 * Positive action of a captcha-entry dialog: it counts an attempt, shows progress, then submits
 * whatever the captcha input field holds at the moment of the click.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class CaptchaSubmitListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookActivity owner;

    CaptchaSubmitListener(PassbookActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // The attempt counter is incremented before submitting, so the count includes the request
        // now starting.
        this.owner.captchaSubmitAttempts++;
        this.owner.showProgress();
        PassbookActivity passbookActivity = this.owner;
        passbookActivity.submitCaptcha(passbookActivity.captchaInput.getText().toString());
    }
}
