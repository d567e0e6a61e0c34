/*
 * Closes the error dialog built from a 400 response body, then asks the owning activity to refresh
 * the captcha with its stored UAN and password, restarting the login attempt.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class DismissRetryRefreshListener implements DialogUtils.DialogCallback {
    final FetchResponseCallback responseCallback;

    DismissRetryRefreshListener(FetchResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onDialogAction(DialogInterface dialog) {
        dialog.dismiss();
        ClaimStatusActivity activity = responseCallback.urlCallback.step.owner;
        activity.refreshCaptcha(
                activity.uan,
                responseCallback.urlCallback.step.owner.password
        );
    }
}
