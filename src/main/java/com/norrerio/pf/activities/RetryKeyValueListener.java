/*
 * Try-again handler for KeyValueResponseCallback's error dialog. Instead of resending only the
 * key-value step, it restarts fetchPassbook for the stored member id, beginning again with a new
 * token.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Retries the passbook fetch for the selected member.
 */
class RetryKeyValueListener implements AlertDialogHelper.PositiveClickListener {
    final KeyValueResponseCallback keyValueCallback;
    final String memberId;

    RetryKeyValueListener(KeyValueResponseCallback keyValueCallback, String memberId) {
        this.keyValueCallback = keyValueCallback;
        this.memberId = memberId;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        keyValueCallback.tokenCallback.activity.fetchPassbook(memberId);
    }
}
