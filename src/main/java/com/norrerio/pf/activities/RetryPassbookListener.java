/*
 * Try-again handler for EpfoRequestResponseCallback's error dialog. It reaches the activity
 * through the callback chain and restarts fetchPassbook for the member id it was created with.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Retries passbook fetch for the selected member.
 */
class RetryPassbookListener implements AlertDialogHelper.PositiveClickListener {
    final EpfoRequestResponseCallback epfoCallback;
    final String memberId;

    RetryPassbookListener(EpfoRequestResponseCallback epfoCallback, String memberId) {
        this.epfoCallback = epfoCallback;
        this.memberId = memberId;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        epfoCallback.keyValueCallback.tokenCallback.activity.fetchPassbook(memberId);
    }
}
