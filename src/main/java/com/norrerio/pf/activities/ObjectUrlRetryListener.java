/*
 * Positive-button handler that repeats the request by calling fetchCaptcha with the uan and
 * password kept on the activity held by ObjectUrlCallback; the dialog argument is ignored.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.PassbookActivity.ObjectUrlCallback;

import app.ui.AlertDialogHelper;

class ObjectUrlRetryListener implements AlertDialogHelper.PositiveClickListener {
    final ObjectUrlCallback objectUrlCallback;

    ObjectUrlRetryListener(ObjectUrlCallback objectUrlCallback) {
        this.objectUrlCallback = objectUrlCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog)
    {
        objectUrlCallback.passbookActivity.fetchCaptcha(objectUrlCallback.passbookActivity.uan,objectUrlCallback.passbookActivity.password);
    }
}
