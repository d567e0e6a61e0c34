/*
 * Callback for the passbook-data 400 error dialog. It dismisses the dialog and asks the activity
 * for a new captcha, using its stored UAN and the password captured at construction.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class DialogDismissRetryListener implements DialogUtils.DialogCallback {

    final PassbookDataCallback callback;
    final String password;

    DialogDismissRetryListener(PassbookDataCallback callback, String password) {
        this.callback = callback;
        this.password = password;
    }

    @Override
    public void onDialogAction(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
        callback.handler.activity.fetchCaptcha(callback.handler.activity.uan, password);
    }
}
