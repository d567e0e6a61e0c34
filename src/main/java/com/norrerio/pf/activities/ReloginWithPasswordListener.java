package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Error-dialog callback for a rejected passbook request. It asks for a fresh captcha using the
 * password given when the dialog was built.
 */
class ReloginWithPasswordListener implements DialogUtils.DialogCallback {

    /**
     * The passbook Handler.
     */
    final PassbookResponseHandler passbookHandler;

    /**
     * The password.
     */
    final String password;

    /**
     * Instantiates a new Relogin listener.
     *
     * @param passbookHandler the passbook Handler
     * @param password        the password
     */
    ReloginWithPasswordListener(PassbookResponseHandler passbookHandler, String password) {
        this.passbookHandler = passbookHandler;
        this.password = password;
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        // Closes the dialog before the captcha refresh starts.
        dialog.dismiss();
        ClaimStatusActivity activity = passbookHandler.responseCallback.activity;
        activity.refreshCaptcha(activity.uan, password);
    }
}
