package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Used for the error-body dialog.
 */
class DismissDialogListener implements DialogUtils.DialogCallback {
    final CaptchaFetchCallback callback;

    DismissDialogListener(CaptchaFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDialogAction(DialogInterface dialogInterface) {
        // This only dismisses the dialog; no reload is triggered.
        dialogInterface.dismiss();
    }
}
