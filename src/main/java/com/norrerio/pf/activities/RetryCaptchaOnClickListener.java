/*
 * Error dialog button that asks the activity for a fresh captcha and then closes the dialog, so
 * the form can be submitted again.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

class RetryCaptchaOnClickListener implements DialogInterface.OnClickListener {
    final OtpVerifyCallback callback;

    RetryCaptchaOnClickListener(OtpVerifyCallback otpVerifyCallback) {
        this.callback = otpVerifyCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.clickListener.listener.activity.loadCaptcha();
        dialog.dismiss();
    }
}
