/*
 * Dialog button handler that finishes the activity reached through the callback chain. It is used
 * as OK when a verify error mentions "forgot".
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

class CloseFinishOnClickListener implements DialogInterface.OnClickListener {
    final OtpVerifyCallback callback;

    CloseFinishOnClickListener(OtpVerifyCallback otpVerifyCallback) {
        this.callback = otpVerifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.clickListener.listener.activity.finish();
    }
}
