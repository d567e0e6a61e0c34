/*
 * Positive-button listener whose click performs no action of its own; used for the try-again
 * button on the raw-HTML error dialog.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class NoOpListener implements AlertDialogHelper.PositiveClickListener {
    /**
     * The stored handler is never read by this class.
     */
    final CaptchaFetchResponseHandler handler;

    NoOpListener(CaptchaFetchResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
    }
}
