/*
 * Try again button of the non-timeout error dialog. It restarts the flow by calling fetchCaptcha
 * with the activity's stored UAN and password.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryErrorListener implements AlertDialogHelper.PositiveClickListener {

    final BalanceRequestCallback callback;

    RetryErrorListener(BalanceRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        PassbookActivity activity = callback.passbookActivity;
        activity.fetchCaptcha(activity.uan, callback.passbookActivity.password);
    }
}
