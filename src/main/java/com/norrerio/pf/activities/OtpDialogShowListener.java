/*
 * Attaches the OTP dialog's button handlers once the dialog is shown, since AlertDialog.getButton
 * gives no button before then. It also holds the activity, dialog and OTP views that the verify
 * and cancel handlers reach through their listener field.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

class OtpDialogShowListener implements DialogInterface.OnShowListener {
    final OnlineActUANActivity activity;
    final AlertDialog dialog;
    final TextInputEditText otpInput;
    final TextInputLayout otpLayout;

    OtpDialogShowListener(OnlineActUANActivity activity, AlertDialog alertDialog, TextInputEditText textInputEditText, TextInputLayout textInputLayout) {
        this.activity = activity;
        this.dialog = alertDialog;
        this.otpInput = textInputEditText;
        this.otpLayout = textInputLayout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The stored dialog is used rather than the parameter; showOtpDialog registers this
        // listener on that same dialog.
        AlertDialog alert = this.dialog;
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new OtpVerifyClickListener(this));
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new CancelOtpOnClickListener(this));
    }
}
