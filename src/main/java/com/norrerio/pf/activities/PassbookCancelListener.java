/*
 * Negative-button handler, reached through PassbookDataCallback.callback, that drops the passbook
 * request: resetRequestState first, then requestInProgress is set to false, and finally
 * onRequestCancelled runs on the activity.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.BalanceRequestCallback.PassbookDataCallback;

import app.ui.AlertDialogHelper;

class PassbookCancelListener implements AlertDialogHelper.NegativeClickListener {
    final PassbookDataCallback passbookDataCallback;

    PassbookCancelListener(PassbookDataCallback passbookDataCallback) {
        this.passbookDataCallback = passbookDataCallback;
    }

    @Override public void onNegativeClick(AlertDialog dialog) {
        passbookDataCallback.callback.passbookActivity.resetRequestState();
        passbookDataCallback.callback.passbookActivity.requestInProgress = false;
        passbookDataCallback.callback.passbookActivity.onRequestCancelled();
    }
}
