/*
 * Dialog callback that EpfoRequestResponseCallback passes to DialogUtils.showErrorFromResponse
 * after a 400 reply with no local fallback. Its only action is to dismiss that dialog.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Dismisses the EPFO error dialog.
 */
class EpfoErrorDismissListener implements DialogUtils.DialogCallback {
    final EpfoRequestResponseCallback epfoCallback;

    EpfoErrorDismissListener(EpfoRequestResponseCallback epfoCallback) {
        this.epfoCallback = epfoCallback;
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
    }
}
