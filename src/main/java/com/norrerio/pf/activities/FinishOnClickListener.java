/*
 * OK button of the success dialog after OTP verification. Finishing the activity, reached through
 * the callback chain, closes the activation screen.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final OtpVerifyCallback callback;

    FinishOnClickListener(OtpVerifyCallback otpVerifyCallback) {
        this.callback = otpVerifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.clickListener.listener.activity.finish();
    }
}
