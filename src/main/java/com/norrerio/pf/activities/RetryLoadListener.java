/*
 * Try again button of the timeout dialog. It calls fetchCaptcha with the activity's stored UAN and
 * password, exactly as the other retry listener does.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryLoadListener implements AlertDialogHelper.PositiveClickListener {

    final BalanceRequestCallback callback;

    RetryLoadListener(BalanceRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        PassbookActivity activity = callback.passbookActivity;
        activity.fetchCaptcha(activity.uan, callback.passbookActivity.password);
    }
}
