/*
 * Try-again handler that counts one more password attempt, shows progress and requests a password
 * hash from the current text of the activity's password field.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryCaptchaListener implements AlertDialogHelper.PositiveClickListener {

    final ClaimStatusActivity activity;

    RetryCaptchaListener(ClaimStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        activity.passwordAttempts++;
        activity.showProgress();
        activity.requestPasswordHash(activity.passwordInput.getText().toString());
    }
}
