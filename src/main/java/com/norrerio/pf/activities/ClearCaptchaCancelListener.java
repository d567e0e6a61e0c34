/*
 * Handles the Cancel button of the object-URL error dialog by clearing the captcha, ending the
 * login-in-progress state and refreshing the status button.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ClearCaptchaCancelListener implements AlertDialogHelper.NegativeClickListener {
    final ObjectUrlCallback urlCallback;

    ClearCaptchaCancelListener(ObjectUrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        urlCallback.step.owner.clearCaptcha();
        // Cleared before updateGetStatusButton so the button sees that no login is running.
        urlCallback.step.owner.loginInProgress = false;
        urlCallback.step.owner.updateGetStatusButton();
    }
}
