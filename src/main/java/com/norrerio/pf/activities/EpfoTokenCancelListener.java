package com.norrerio.pf.activities;

import androidx.appcompat.app.b_2;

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
    public void onNegativeClick(b_2 dialog) {
    }
}
