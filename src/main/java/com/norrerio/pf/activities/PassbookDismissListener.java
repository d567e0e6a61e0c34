/*
 * Dialog callback that restarts the passbook flow: it calls resetRequestState and then
 * fetchCaptcha with the activity's stored uan and password; unlike the retry buttons it resets
 * first, and it leaves requestInProgress as it is.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import com.norrerio.pf.activities.BalanceRequestCallback.PassbookDataCallback;

import app.util.DialogUtils;

class PassbookDismissListener implements DialogUtils.DialogCallback {
    final PassbookDataCallback passbookDataCallback;

    PassbookDismissListener(PassbookDataCallback passbookDataCallback) {
        this.passbookDataCallback = passbookDataCallback;
    }

    @Override public void onDialogAction(DialogInterface dialog)
    {
        passbookDataCallback.callback.passbookActivity.resetRequestState();
        passbookDataCallback.callback.passbookActivity.fetchCaptcha(passbookDataCallback.callback.passbookActivity.uan,passbookDataCallback.callback.passbookActivity.password);
    }
}
