/*
 * Retry action that refetches the captcha using the passbook activity's own uan and password
 * fields.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryFetchListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookActivity owner;

    RetryFetchListener(PassbookActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        PassbookActivity passbookActivity = this.owner;
        // The fields are read at click time, unlike listeners that copy the credentials when the
        // dialog is built.
        passbookActivity.fetchCaptcha(passbookActivity.uan, passbookActivity.password);
    }
}
