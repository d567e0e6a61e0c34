/*
 * Try-again action for unmatched 400 errors. It fetches a new captcha with the activity's UAN and
 * the handler's password, both read at click time.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ReloginWithSavedUanListener implements AlertDialogHelper.PositiveClickListener {

    final PassbookLoginResultHandler handler;

    ReloginWithSavedUanListener(PassbookLoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.activity.fetchCaptcha(handler.activity.uan, handler.password);
    }
}
