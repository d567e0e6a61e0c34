package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Dismisses the error dialog built from a failed passbook response.
 */
class ErrorDialogDismissListener implements DialogUtils.DialogCallback {
    final PassbookFetchCallback fetchCallback;

    ErrorDialogDismissListener(PassbookFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    /**
     * Only dismisses the dialog; the screen stays as it was.
     */
    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
    }
}
