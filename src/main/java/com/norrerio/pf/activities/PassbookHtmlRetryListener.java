/*
 * Try again action for the 408 dialog of PassbookHtmlSubmitHandler. It resends requestData with
 * the captured key, the same as PassbookHtmlRetryErrorListener, but it is paired with a different
 * Cancel listener.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookHtmlRetryListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookHtmlSubmitHandler htmlHandler;
        final String key;

        PassbookHtmlRetryListener(PassbookHtmlSubmitHandler handler, String key) {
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
