/*
 * Positive-button handler that retries by calling fetchCaptcha again with the uan and password
 * already stored on the activity reached through ObjectUrlCallback; nothing is reset first.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.PassbookActivity.ObjectUrlCallback;

import app.ui.AlertDialogHelper;

class InvalidSessionRetryListener implements AlertDialogHelper.PositiveClickListener {
    final ObjectUrlCallback objectUrlCallback;

    InvalidSessionRetryListener(ObjectUrlCallback objectUrlCallback) {
        this.objectUrlCallback = objectUrlCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog)
    {
        objectUrlCallback.passbookActivity.fetchCaptcha(objectUrlCallback.passbookActivity.uan,objectUrlCallback.passbookActivity.password);
    }
}
