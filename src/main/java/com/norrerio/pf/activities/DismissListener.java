/*
 * Callback for the error-body dialog raised by a 400 captcha response; it only dismisses the
 * dialog and triggers no retry.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class DismissListener implements DialogUtils.DialogCallback {
    final CaptchaFetchResponseHandler handler;

    DismissListener(CaptchaFetchResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDialogAction(DialogInterface dialogInterface) {
        // Closing the dialog is the whole action; the handler reference is only stored.
        dialogInterface.dismiss();
    }
}
