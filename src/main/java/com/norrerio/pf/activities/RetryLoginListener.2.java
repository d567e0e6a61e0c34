package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action of the passbook error dialog. It logs in again with the current UAN and the
 * given password.
 */
class RetryLoginListener implements AlertDialogHelper.PositiveClickListener {

    final PassbookDataCallback callback;
    final String password;

    RetryLoginListener(PassbookDataCallback callback, String password) {
        this.callback = callback;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        callback.handler.activity.relogin(callback.handler.activity.uan, password);
    }
}
