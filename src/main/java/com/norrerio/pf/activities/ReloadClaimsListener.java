package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Positive-click handler that sends the user to password reset; it leaves the captcha and login
 * state untouched.
 */
class ReloadClaimsListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * Instantiates a new Reload claims listener.
     *
     * @param responseCallback the claim response callback
     */
    ReloadClaimsListener(ClaimResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        responseCallback.activity.openResetPassword();
    }
}
