/*
 * Retry button for the dialog shown when the last passbook-token request fails with a code other
 * than 200 or 400; it refreshes the captcha on the owning activity with its stored UAN and
 * password.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookTokenErrorRetryListener implements AlertDialogHelper.PositiveClickListener {
    final FetchResponseCallback responseCallback;

    PassbookTokenErrorRetryListener(FetchResponseCallback responseCallback) {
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
