/*
 * Negative-button listener whose click handler is empty, so pressing that button runs no code of
 * its own; it holds the claim status activity.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class EmptyDismissCallback implements AlertDialogHelper.NegativeClickListener {

    final ClaimStatusActivity activity;

    EmptyDismissCallback(ClaimStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
    }
}
