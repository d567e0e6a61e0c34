/*
 * Handles the try-again click on a dialog raised with a server message. If the message contains
 * "invalid captcha" in any case, for example "Invalid Captcha entered", it refreshes the captcha
 * with the UAN and the callback's current text. Otherwise it restarts ClaimStatusActivity.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;
import java.util.Locale;

class InvalidCaptchaListener implements AlertDialogHelper.PositiveClickListener {

    /**
     * The Claim response callback.
     */
    final ClaimResponseCallback responseCallback;

    /**
     * The message.
     */
    final String message;

    /**
     * Instantiates a new Invalid captcha listener.
     *
     * @param responseCallback the claim response callback
     * @param message          the message
     */
    InvalidCaptchaListener(ClaimResponseCallback responseCallback, String message) {
        this.responseCallback = responseCallback;
        // The message must be non-null, because onPositiveClick calls toLowerCase on it.
        this.message = message;
    }

    @Override
    public void onPositiveClick(AlertDialog dialog) {
        // Locale.ROOT keeps the lowercasing independent of the device language, so the match does
        // not change with locale-specific case rules.
        if (message.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
            responseCallback.activity.refreshCaptcha(responseCallback.activity.uan, responseCallback.text);
        } else {
            // Starting a fresh ClaimStatusActivity and then finishing this one gives the user a
            // clean screen in place of the current one.
            responseCallback.activity.startActivity(new Intent(responseCallback.activity, ClaimStatusActivity.class));
            responseCallback.activity.finish();
        }
    }
}
