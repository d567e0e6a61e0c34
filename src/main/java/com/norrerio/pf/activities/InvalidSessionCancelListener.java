/*
 * Negative-button handler that abandons the current request: it calls resetRequestState on the
 * activity reached through ObjectUrlCallback, clears requestInProgress, and then calls
 * onRequestCancelled.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.PassbookActivity.ObjectUrlCallback;

import app.ui.AlertDialogHelper;

class InvalidSessionCancelListener implements AlertDialogHelper.NegativeClickListener {
    final ObjectUrlCallback objectUrlCallback;

    InvalidSessionCancelListener(ObjectUrlCallback objectUrlCallback) {
        this.objectUrlCallback = objectUrlCallback;
    }

    @Override public void onNegativeClick(AlertDialog dialog)
    {
        objectUrlCallback.passbookActivity.resetRequestState();
        // Cleared after the reset and before onRequestCancelled, so that call runs with no request
        // marked in progress.
        objectUrlCallback.passbookActivity.requestInProgress = false;
        objectUrlCallback.passbookActivity.onRequestCancelled();
    }
}
