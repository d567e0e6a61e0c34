/*
 * Negative-button handler that cancels the request: it resets the activity's request state, clears
 * requestInProgress, and then calls onRequestCancelled, in that order, on the activity held by
 * ObjectUrlCallback.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.PassbookActivity.ObjectUrlCallback;

import app.ui.AlertDialogHelper;

class ObjectUrlCancelListener implements AlertDialogHelper.NegativeClickListener {
    final ObjectUrlCallback objectUrlCallback;

    ObjectUrlCancelListener(ObjectUrlCallback objectUrlCallback) {
        this.objectUrlCallback = objectUrlCallback;
    }

    @Override public void onNegativeClick(AlertDialog dialog)
    {
        objectUrlCallback.passbookActivity.resetRequestState();
        objectUrlCallback.passbookActivity.requestInProgress = false;

        objectUrlCallback.passbookActivity.onRequestCancelled();
    }
}
