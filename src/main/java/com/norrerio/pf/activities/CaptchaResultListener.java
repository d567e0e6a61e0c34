/*
 * Positive action of the invalid-captcha dialog. When the stored server message contains "invalid
 * captcha", a new captcha is fetched with the same UAN and password; otherwise a fresh
 * PassbookActivity starts and this one finishes.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;
import java.util.Locale;

class CaptchaResultListener implements AlertDialogHelper.PositiveClickListener {

    final PassbookLoginResultHandler handler;
    final String errorMessage;

    CaptchaResultListener(PassbookLoginResultHandler handler, String errorMessage) {
        this.handler = handler;
        this.errorMessage = errorMessage;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Lowercasing with Locale.ROOT makes the phrase test case-insensitive regardless of the
        // device language.
        if (!errorMessage.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
            handler.activity.startActivity(new Intent(handler.activity, PassbookActivity.class));
            handler.activity.finish();
        } else {
            handler.activity.fetchCaptcha(handler.activity.uan, handler.password);
        }
    }
}
