package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Negative-button handler that replaces this screen with a fresh ClaimStatusActivity; finishing
 * afterwards keeps the old instance off the back stack.
 */
class RestartActivityListener implements AlertDialogHelper.NegativeClickListener {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * Instantiates a new Restart activity listener.
     *
     * @param responseCallback the claim response callback
     */
    RestartActivityListener(ClaimResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        responseCallback.activity.startActivity(new Intent(responseCallback.activity, ClaimStatusActivity.class));
        responseCallback.activity.finish();
    }
}
