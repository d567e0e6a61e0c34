/*
 * Positive button of the OTP dialog. An empty entry shows an error and keeps the dialog open.
 * Otherwise the OTP goes into the activity's shared model, the progress dialog is shown and the
 * final activation request is sent, with OtpVerifyCallback handling the reply.
 */
package com.norrerio.pf.activities;

import android.view.View;

import com.norrerio.pf.R;
import com.norrerio.pf.api.ActivateUanApi;

class OtpVerifyClickListener implements View.OnClickListener {
    final OtpDialogShowListener listener;

    OtpVerifyClickListener(OtpDialogShowListener otpDialogShowListener) {
        this.listener = otpDialogShowListener;
    }

    @Override
    public void onClick(View v) {
        if (listener.otpInput.getText().toString().length() == 0) {
            listener.otpLayout.setError(listener.activity.getString(R.string.please_enter_otp));
            listener.otpLayout.setErrorEnabled(true);
        } else {
            listener.activity.uanModel.setOtpValue(listener.otpInput.getText().toString());
            listener.activity.showProgress();
            ActivateUanApi.submitActivateUanStep3(listener.activity.uanModel, new OtpVerifyCallback(this));
        }
    }
}
