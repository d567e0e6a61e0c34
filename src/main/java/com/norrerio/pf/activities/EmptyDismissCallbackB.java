/*
 * Negative-button listener whose click handler is empty, so pressing that button runs no code of
 * its own; it holds the claim status activity.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class EmptyDismissCallbackB implements AlertDialogHelper.NegativeClickListener {

    final ClaimStatusActivity activity;

    EmptyDismissCallbackB(ClaimStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
    }
}
