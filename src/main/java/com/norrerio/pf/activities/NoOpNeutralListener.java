/*
 * Negative-button listener whose click performs no action of its own; it only keeps a reference to
 * the passbook activity.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * The stored activity is never read by this class.
 */
class NoOpNeutralListener implements AlertDialogHelper.NegativeClickListener {
    final PassbookActivity owner;

    NoOpNeutralListener(PassbookActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
    }
}
