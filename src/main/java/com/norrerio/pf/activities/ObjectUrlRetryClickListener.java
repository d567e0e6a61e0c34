/*
 * Positive-button handler that retries from fetchCaptcha with the activity's stored uan and
 * password; unlike the cancel handlers, it leaves requestInProgress and the request state
 * untouched.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.PassbookActivity.ObjectUrlCallback;

import app.ui.AlertDialogHelper;

class ObjectUrlRetryClickListener implements AlertDialogHelper.PositiveClickListener {
    final ObjectUrlCallback objectUrlCallback;

    ObjectUrlRetryClickListener(ObjectUrlCallback objectUrlCallback) {
        this.objectUrlCallback = objectUrlCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog)
    {
        objectUrlCallback.passbookActivity.fetchCaptcha(objectUrlCallback.passbookActivity.uan,objectUrlCallback.passbookActivity.password);
    }
}
