/*
 * Dialog callback that closes the dialog it is given and does nothing else; it keeps a reference
 * to the claim captcha callback.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class DismissClaimDialogListener implements DialogUtils.DialogCallback {

    final ClaimCaptchaRefreshCallback callback;

    DismissClaimDialogListener(ClaimCaptchaRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
    }
}
