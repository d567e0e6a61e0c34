/*
 * Try-again action for the invalid-session dialog. It asks the activity for a new captcha, using
 * its stored UAN and the password captured when the dialog was built.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class ReloginOnErrorListener implements AlertDialogHelper.PositiveClickListener {

    final PassbookLoginResultHandler handler;
    final String password;

    ReloginOnErrorListener(PassbookLoginResultHandler handler, String password) {
        this.handler = handler;
        this.password = password;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        handler.activity.fetchCaptcha(handler.activity.uan, password);
    }
}
