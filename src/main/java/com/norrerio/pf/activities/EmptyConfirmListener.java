/*
 * Try-again listener for CaptchaResponseHandler's server-message dialog; its click handler is
 * empty, so pressing the button starts no retry.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class EmptyConfirmListener implements AlertDialogHelper.PositiveClickListener {

    final CaptchaResponseHandler handler;

    EmptyConfirmListener(CaptchaResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
    }
}
