package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

/**
 * Unlike the retry buttons, this resets request state before restarting the fetch.
 * requestInProgress is left untouched, and the dialog is not dismissed here.
 */
class PassbookDismissListener implements DialogUtils.DialogCallback {
    final PassbookDataCallback passbookDataCallback;

    PassbookDismissListener(PassbookDataCallback passbookDataCallback) {
        this.passbookDataCallback = passbookDataCallback;
    }

    @Override public void onDialogAction(DialogInterface dialog)
    {
        passbookDataCallback.passbookCallback.passbookActivity.resetRequestState();
        passbookDataCallback.passbookCallback.passbookActivity.retryPassbookFetch(passbookDataCallback.passbookCallback.passbookActivity.loginUserName,passbookDataCallback.passbookCallback.passbookActivity.loginPassword);
    }
}
