/*
 * Retry button for the dialog shown when the last passbook-token request returns 200 with no body;
 * it walks back through the callback chain to the activity and refreshes the captcha with the
 * stored UAN and password.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookTokenEmptyBodyRetryListener implements AlertDialogHelper.PositiveClickListener {
    final FetchResponseCallback responseCallback;

    PassbookTokenEmptyBodyRetryListener(FetchResponseCallback responseCallback) {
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
