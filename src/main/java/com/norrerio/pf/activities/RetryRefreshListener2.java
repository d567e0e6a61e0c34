package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Try-again action used when the last request returned 200 with an empty body. It reloads the
 * captcha with the stored credentials.
 */
class RetryRefreshListener2 implements AlertDialogHelper.PositiveClickListener {
    final FetchResponseCallback responseCallback;

    RetryRefreshListener2(FetchResponseCallback responseCallback) {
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
