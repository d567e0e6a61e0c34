package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Like ReloginListenerD, it uses the password passed in at construction rather than reading
 * responseCallback.text at click time.
 */
class ReloginListenerE implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * The password.
     */
    final String password;

    /**
     * Instantiates a new Relogin listener E.
     *
     * @param responseCallback the claim response callback
     * @param password         the password
     */
    ReloginListenerE(ClaimResponseCallback responseCallback, String password) {
        this.responseCallback = responseCallback;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        responseCallback.activity.refreshCaptcha(responseCallback.activity.uan, password);
    }
}
