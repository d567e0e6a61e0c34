/*
 * Retry button of the object-URL error dialog: reloads the captcha through the owning activity
 * using the UAN and password it already holds, so the login can be attempted again.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ObjectUrlErrorRetryListener implements AlertDialogHelper.PositiveClickListener {
    final ObjectUrlCallback urlCallback;

    ObjectUrlErrorRetryListener(ObjectUrlCallback urlCallback) {
        this.urlCallback = urlCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        ClaimStatusActivity activity = urlCallback.step.owner;
        activity.refreshCaptcha(
                activity.uan,
                urlCallback.step.owner.password
        );
    }
}
