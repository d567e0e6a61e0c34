package com.norrerio.pf.activities;

import androidx.appcompat.app.b_2;

import app.ui.AlertDialogHelper;

/**
 * Negative action that leaves all PassbookActivity state unchanged.
 */
class NoOpCancelListener implements AlertDialogHelper.NegativeClickListener {
    final PassbookActivity owner;

    NoOpCancelListener(PassbookActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onNegativeClick(b_2 dialog) {
    }
}
