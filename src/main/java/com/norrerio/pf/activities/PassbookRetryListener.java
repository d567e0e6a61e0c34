/*
 * Positive-button handler that starts over from fetchCaptcha, passing the activity's saved uan and
 * password; the activity is reached through PassbookDataCallback.callback and the dialog is not
 * used.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.BalanceRequestCallback.PassbookDataCallback;

import app.ui.AlertDialogHelper;

class PassbookRetryListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookDataCallback passbookDataCallback;

    PassbookRetryListener(PassbookDataCallback passbookDataCallback) {
        this.passbookDataCallback = passbookDataCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog) {
        passbookDataCallback.callback.passbookActivity.fetchCaptcha(passbookDataCallback.callback.passbookActivity.uan,passbookDataCallback.callback.passbookActivity.password);
    }
}
