/*
 * Positive-button action for the captcha error dialog built by PassbookDataResultHandler. The
 * stored text decides between resending the same request and relaunching PassbookActivity.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;
import java.util.Locale;

class PassbookCaptchaRetryListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookDataResultHandler dataHandler;
        /**
         * Holds the server message passed by the invalid-captcha branch, not a request key. The
         * retry below uses dataHandler.key instead of this value.
         */
        final String key;

        PassbookCaptchaRetryListener(PassbookDataResultHandler handler, String key) {
            this.dataHandler = handler;
            this.key = key;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            // Retry in place for a captcha error, otherwise restart the passbook screen
            if (key.toLowerCase(Locale.ROOT).contains("invalid captcha")) {
                dataHandler.hostActivity.retryRequest(
                        dataHandler.hostActivity.requestData, dataHandler.key
                );
            } else {
                // A fresh PassbookActivity is started before finish(), so the current screen is
                // closed rather than left under the new one.
                dataHandler.hostActivity.startActivity(new Intent(dataHandler.hostActivity, PassbookActivity.class));
                dataHandler.hostActivity.finish();
            }
        }
    }
