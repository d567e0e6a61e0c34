/*
 * Negative-button handler that cancels a passbook request, reaching the activity through
 * PassbookDataCallback.callback: it resets the request state, clears requestInProgress, and then
 * calls onRequestCancelled, in that order.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.BalanceRequestCallback.PassbookDataCallback;

import app.ui.AlertDialogHelper;

class PassbookCancelButtonListener implements AlertDialogHelper.NegativeClickListener {
    final PassbookDataCallback passbookDataCallback;

    PassbookCancelButtonListener(PassbookDataCallback passbookDataCallback) {
        this.passbookDataCallback = passbookDataCallback;
    }

    @Override public void onNegativeClick(AlertDialog dialog) {
        passbookDataCallback.callback.passbookActivity.resetRequestState();
        passbookDataCallback.callback.passbookActivity.requestInProgress = false;
        passbookDataCallback.callback.passbookActivity.onRequestCancelled();
    }
}
