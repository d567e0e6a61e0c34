/*
 * Positive-button handler for an alert dialog that opens the change-password screen through the
 * activity held by the shared ObjectUrlCallback; the dialog argument is not used.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.PassbookActivity.ObjectUrlCallback;

import app.ui.AlertDialogHelper;

class ChangePasswordListener implements AlertDialogHelper.PositiveClickListener {
    final ObjectUrlCallback objectUrlCallback;

    ChangePasswordListener(ObjectUrlCallback objectUrlCallback) {
        this.objectUrlCallback = objectUrlCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog)
    {
        objectUrlCallback.passbookActivity.openChangePassword();
    }
}
