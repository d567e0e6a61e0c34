package com.norrerio.pf.activities;

import androidx.appcompat.app.b_2;

import app.ui.AlertDialogHelper;

/**
 * Despite its name, this is a negative-button handler, and it does nothing.
 */
class NoOpNeutralListener implements AlertDialogHelper.NegativeClickListener {
    final PassbookActivity owner;

    NoOpNeutralListener(PassbookActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onNegativeClick(b_2 dialog) {
    }
}
