/*
 * Cancel button of the ResponseCallback error dialog: it resets the activity's request state,
 * clears requestInProgress and then calls onRequestCancelled, reaching the activity through
 * responseCallback.objectUrlCallback.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ResponseCancelListener implements AlertDialogHelper.NegativeClickListener {
    final ResponseCallback responseCallback;

    ResponseCancelListener(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override public void onNegativeClick(AlertDialog dialog)
    {
        responseCallback.objectUrlCallback.passbookActivity.resetRequestState();
        responseCallback.objectUrlCallback.passbookActivity.requestInProgress = false;
        responseCallback.objectUrlCallback.passbookActivity.onRequestCancelled();
    }
}
