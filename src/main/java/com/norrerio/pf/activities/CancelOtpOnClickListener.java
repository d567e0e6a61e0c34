/*
 * Cancel button of the OTP dialog. While the activity is alive, it closes that dialog if it is
 * still visible and asks for a fresh captcha.
 */
package com.norrerio.pf.activities;

import android.view.View;

class CancelOtpOnClickListener implements View.OnClickListener {
    final OtpDialogShowListener listener;

    CancelOtpOnClickListener(OtpDialogShowListener otpDialogShowListener) {
        this.listener = otpDialogShowListener;
    }

    @Override
    public void onClick(View v) {
        if (!listener.activity.isFinishing()) {
            if (listener.dialog.isShowing()) {
                listener.dialog.dismiss();
            }
            listener.activity.loadCaptcha();
        }
    }
}
