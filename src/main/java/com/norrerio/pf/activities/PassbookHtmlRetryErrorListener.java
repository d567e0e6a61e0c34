/*
 * Try again action for the non-408 failure dialog of PassbookHtmlSubmitHandler. It resends the
 * host activity's requestData with the key captured when the dialog was built, taken from
 * dataHandler.key.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookHtmlRetryErrorListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookHtmlSubmitHandler htmlHandler;
        final String key;

        PassbookHtmlRetryErrorListener(PassbookHtmlSubmitHandler handler, String key) {
            this.htmlHandler = handler;
            this.key = key;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            htmlHandler.dataHandler.hostActivity.retryRequest(
                    htmlHandler.dataHandler.hostActivity.requestData, key
            );
        }
    }
