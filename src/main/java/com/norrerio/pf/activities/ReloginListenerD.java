package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Refreshes the captcha with the password given at construction; later changes to
 * responseCallback.text are not seen.
 */
class ReloginListenerD implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * The password.
     */
    final String password;

    /**
     * Instantiates a new Relogin listener D.
     *
     * @param responseCallback the claim response callback
     * @param password         the password
     */
    ReloginListenerD(ClaimResponseCallback responseCallback, String password) {
        this.responseCallback = responseCallback;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        responseCallback.activity.refreshCaptcha(responseCallback.activity.uan, password);
    }
}
