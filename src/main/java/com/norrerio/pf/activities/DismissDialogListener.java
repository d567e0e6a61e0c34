/*
 * Passed to DialogUtils.showErrorFromResponse by CaptchaResponseHandler for 400 replies; its
 * action only dismisses the error dialog.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class DismissDialogListener implements DialogUtils.DialogCallback {

    final CaptchaResponseHandler handler;

    DismissDialogListener(CaptchaResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
    }
}
