/*
 * Negative-button handler for the retry dialog that EpfoRequestResponseCallback shows. The click
 * runs no code of its own and starts no further request.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Does nothing when the EPFO request-retry prompt is cancelled.
 */
class EpfoRequestCancelListener implements AlertDialogHelper.NegativeClickListener {
    final EpfoRequestResponseCallback epfoCallback;

    EpfoRequestCancelListener(EpfoRequestResponseCallback epfoCallback) {
        this.epfoCallback = epfoCallback;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
    }
}
