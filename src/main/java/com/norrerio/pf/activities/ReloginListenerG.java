package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Refreshes the captcha with its own password field, so it ignores any change to
 * responseCallback.text after construction.
 */
class ReloginListenerG implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * The password.
     */
    final String password;

    /**
     * Instantiates a new Relogin listener G.
     *
     * @param responseCallback the claim response callback
     * @param password         the password
     */
    ReloginListenerG(ClaimResponseCallback responseCallback, String password) {
        this.responseCallback = responseCallback;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        responseCallback.activity.refreshCaptcha(responseCallback.activity.uan, password);
    }
}
