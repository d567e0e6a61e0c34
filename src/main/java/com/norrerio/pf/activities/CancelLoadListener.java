/*
 * Cancel button of the timeout dialog. It runs the same three steps as the other cancel listener:
 * reset the request state, clear requestInProgress, then call onRequestCancelled.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class CancelLoadListener implements AlertDialogHelper.NegativeClickListener {

    final BalanceRequestCallback callback;

    CancelLoadListener(BalanceRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        callback.passbookActivity.resetRequestState();
        callback.passbookActivity.requestInProgress = false;
        callback.passbookActivity.onRequestCancelled();
    }
}
