package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Reads responseCallback.text at click time, unlike ReloginListenerD, E and G, which use the
 * password given at construction.
 */
class ReloginListenerF implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * Instantiates a new Relogin listener F.
     *
     * @param responseCallback the claim response callback
     */
    ReloginListenerF(ClaimResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        responseCallback.activity.refreshCaptcha(responseCallback.activity.uan, responseCallback.text);
    }
}
