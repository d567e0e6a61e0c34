/*
 * Try again action for the message-text dialog of PassbookSubmitResponseHandler, used for non-400
 * failures and for a 200 with no body. It resends requestData with the captured key.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookSubmitRetryListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookSubmitResponseHandler submitHandler;
        final String key;

        PassbookSubmitRetryListener(PassbookSubmitResponseHandler handler, String key) {
            this.submitHandler = handler;
            this.key = key;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            submitHandler.htmlHandler.dataHandler.hostActivity.retryRequest(
                    submitHandler.htmlHandler.dataHandler.hostActivity.requestData, key
            );
        }
    }
