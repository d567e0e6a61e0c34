/*
 * Neutral button handler that OtpVerifyCallback adds when a verify error message contains
 * "forgot". It reaches the activity through the callback, click listener and show listener chain.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Forgot password" button. Opens the member portal's forgot-password page (ForgotPassActivity),
 * then closes this screen.
 */
class ForgotPasswordOnClickListener implements DialogInterface.OnClickListener {
    final OtpVerifyCallback callback;

    ForgotPasswordOnClickListener(OtpVerifyCallback otpVerifyCallback) {
        this.callback = otpVerifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The error dialog is dismissed explicitly before its owning activity starts the next
        // screen and finishes.
        dialog.dismiss();
        callback.clickListener.listener.activity.startActivity(new Intent(callback.clickListener.listener.activity, ForgotPassActivity.class));
        callback.clickListener.listener.activity.finish();
    }
}
