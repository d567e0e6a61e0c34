/*
 * Positive-button handler that retries the passbook request by calling fetchCaptcha with the uan
 * and password stored on the activity reached through PassbookDataCallback.callback, without
 * resetting state.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.activities.BalanceRequestCallback.PassbookDataCallback;

import app.ui.AlertDialogHelper;

class PassbookRetryClickListener implements AlertDialogHelper.PositiveClickListener {
    final PassbookDataCallback passbookDataCallback;

    PassbookRetryClickListener(PassbookDataCallback passbookDataCallback) {
        this.passbookDataCallback = passbookDataCallback;
    }

    @Override public void onPositiveClick(AlertDialog dialog) {
        passbookDataCallback.callback.passbookActivity.fetchCaptcha(passbookDataCallback.callback.passbookActivity.uan,passbookDataCallback.callback.passbookActivity.password);
    }
}
