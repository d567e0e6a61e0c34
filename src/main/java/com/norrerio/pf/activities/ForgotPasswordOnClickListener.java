package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.AppUtils;

/**
 * "Forgot password" button. Opens the member portal through AppUtils.openUrl, then closes this
 * screen.
 */
class ForgotPasswordOnClickListener implements DialogInterface.OnClickListener {
    final OtpVerifyCallback callback;

    ForgotPasswordOnClickListener(OtpVerifyCallback otpVerifyCallback) {
        this.callback = otpVerifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.openUrl(callback.clickListener.listener.activity, "https://unifiedportal-mem.epfindia.gov.in/memberinterface/");
        callback.clickListener.listener.activity.finish();
    }
}
