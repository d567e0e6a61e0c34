/*
 * Negative-button listener whose click performs no action of its own; it only holds a reference to
 * the passbook activity.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Any dismissal behavior comes from the dialog helper, not from this class.
 */
class NoOpCancelListener implements AlertDialogHelper.NegativeClickListener {
    final PassbookActivity owner;

    NoOpCancelListener(PassbookActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
    }
}
