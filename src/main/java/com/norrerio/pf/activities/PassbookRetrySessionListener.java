/*
 * Try again action for the 408 dialog from PassbookDataResultHandler, paired with
 * PassbookRestartListener for Cancel. It resends requestData using the key captured when the
 * dialog was built.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookRetrySessionListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookDataResultHandler dataHandler;
        final String key;

        PassbookRetrySessionListener(PassbookDataResultHandler handler, String key) {
            this.dataHandler = handler;
            this.key = key;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            dataHandler.hostActivity.retryRequest(
                    dataHandler.hostActivity.requestData, key
            );
        }
    }
