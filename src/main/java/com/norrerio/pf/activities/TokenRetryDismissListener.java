/*
 * Callback for the error dialog that DialogUtils builds from a 400 token reply; it closes the
 * dialog and then retries from fetchCaptcha with the stored uan and password.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class TokenRetryDismissListener implements DialogUtils.DialogCallback {
    final PassbookTokenCallback tokenCallback;

    TokenRetryDismissListener(PassbookTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override public void onDialogAction(DialogInterface dialog)
    {
        // Dismissed explicitly before retrying, because this callback is handed the raw
        // DialogInterface rather than a button click.
        dialog.dismiss();
        tokenCallback.responseCallback.objectUrlCallback.passbookActivity.fetchCaptcha(tokenCallback.responseCallback.objectUrlCallback.passbookActivity.uan,tokenCallback.responseCallback.objectUrlCallback.passbookActivity.password);
    }
}
