package com.norrerio.pf.activities;

import androidx.appcompat.app.b_2;

import app.ui.AlertDialogHelper;

/**
 * Cancel action: clears the captcha and resets loginInProgress, then refreshes the button state.
 */
class ClearCaptchaCancelListener3 implements AlertDialogHelper.NegativeClickListener {
    final ProcessRequestCallback step;

    ClearCaptchaCancelListener3(ProcessRequestCallback step) {
        this.step = step;
    }

    @Override
    public void onNegativeClick(b_2 dialog) {
        step.owner.clearCaptcha();
        step.owner.loginInProgress = false;
        step.owner.updateGetStatusButton();
    }
}
