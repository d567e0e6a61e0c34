/*
 * Retry button for the dialog shown when handling a successful passbook-token response throws; it
 * reaches the activity through the callback chain and refreshes the captcha with the stored UAN
 * and password.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class RetryRefreshListener implements AlertDialogHelper.PositiveClickListener {
    final FetchResponseCallback responseCallback;

    RetryRefreshListener(FetchResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        ClaimStatusActivity activity = responseCallback.urlCallback.step.owner;
        activity.refreshCaptcha(
                activity.uan,
                responseCallback.urlCallback.step.owner.password
        );
    }
}
