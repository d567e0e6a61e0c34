package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Counts the attempt, then shows progress, then requests a hash of whatever text the password
 * field holds right now.
 */
class ClaimStatusActivity$PasswordRetryListener implements AlertDialogHelper.PositiveClickListener {
    ClaimStatusActivity$PasswordRetryListener(ClaimStatusActivity owner) { this.owner = owner; }

    @Override // app.ui.AlertDialogHelper.PositiveClickListener
    public void onPositiveClick(AlertDialog dialog) {
        this.owner.passwordAttempts++;
        this.owner.showProgress();
        this.owner.requestPasswordHash(this.owner.passwordInput.getText().toString());
    }

     final ClaimStatusActivity owner;
}
