package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Positive-button handler. It asks the owner for a new captcha using the owner's current uan and
 * password.
 */
class ClaimStatusActivity$RefreshCaptchaListener implements AlertDialogHelper.PositiveClickListener {
    ClaimStatusActivity$RefreshCaptchaListener(ClaimStatusActivity owner) { this.owner = owner; }

    @Override // app.ui.AlertDialogHelper.PositiveClickListener
    public void onPositiveClick(AlertDialog dialog) {
        this.owner.refreshCaptcha(this.owner.uan, this.owner.password);
    }

     final ClaimStatusActivity owner;
}
