package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Does nothing when the EPFO token retry prompt is cancelled.
 */
class EpfoTokenCancelListener implements AlertDialogHelper.NegativeClickListener {
    final EpfoTokenCallback tokenCallback;

    EpfoTokenCancelListener(EpfoTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    /**
     * Cancel only closes the prompt.
     */
    @Override
    public void onNegativeClick(AlertDialog dialog) {
    }
}
