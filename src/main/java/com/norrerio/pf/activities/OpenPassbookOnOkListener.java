/*
 * OK handler for PassbookFetchCallback's error dialog, which appears when the passbook request
 * fails with a status other than 200 or 400 and nothing is stored locally. It opens
 * PassbookActivity and finishes the detail activity.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Opens the passbook list after the passbook fetch error dialog's OK button.
 */
class OpenPassbookOnOkListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookFetchCallback fetchCallback;

    OpenPassbookOnOkListener(PassbookFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        fetchCallback.tokenCallback.activity.startActivity(new Intent(fetchCallback.tokenCallback.activity, PassbookActivity.class));
        fetchCallback.tokenCallback.activity.finish();
    }
}
