/*
 * Dialog callback for the error built from a 400 response body in PassbookSubmitResponseHandler.
 * It dismisses the dialog itself, then retries the request with the key captured when the dialog
 * was built.
 */
package com.norrerio.pf.activities;

import android.content.DialogInterface;

import app.util.DialogUtils;

class PassbookDismissRetryListener implements DialogUtils.DialogCallback {
        final PassbookSubmitResponseHandler submitHandler;
        final String key;

        PassbookDismissRetryListener(PassbookSubmitResponseHandler handler, String key) {
            this.submitHandler = handler;
            this.key = key;
        }

        @Override
        public void onDialogAction(DialogInterface dialog) {
            dialog.dismiss();
            submitHandler.htmlHandler.dataHandler.hostActivity.retryRequest(
                    submitHandler.htmlHandler.dataHandler.hostActivity.requestData, key
            );
        }
    }
