/*
 * Try-again handler for EpfoTokenCallback's error dialog. It calls fetchPassbook with the member
 * id captured when the dialog was built, so the whole token step repeats.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Retries EPFO token fetching for the selected member.
 */
class RetryEpfoTokenListener implements AlertDialogHelper.PositiveClickListener {
    final EpfoTokenCallback tokenCallback;
    final String memberId;

    RetryEpfoTokenListener(EpfoTokenCallback tokenCallback, String memberId) {
        this.tokenCallback = tokenCallback;
        this.memberId = memberId;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        tokenCallback.activity.fetchPassbook(memberId);
    }
}
