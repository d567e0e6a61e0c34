package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Positive-click counterpart of ReloginWithPasswordListener. It uses the password given at
 * construction, not responseCallback.text at click time.
 */
class ReloginErrorListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The passbook Handler.
     */
    final PassbookResponseHandler passbookHandler;

    /**
     * The password.
     */
    final String password;

    /**
     * Instantiates a new Relogin error listener.
     *
     * @param passbookHandler the passbook Handler
     * @param password        the password
     */
    ReloginErrorListener(PassbookResponseHandler passbookHandler, String password) {
        this.passbookHandler = passbookHandler;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        passbookHandler.responseCallback.activity
                .refreshCaptcha(passbookHandler.responseCallback.activity.uan, password);
    }
}
