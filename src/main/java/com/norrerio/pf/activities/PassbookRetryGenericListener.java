/*
 * Try again action for an unrecognised 400 message. It stores no key of its own and reads
 * dataHandler.key at click time, along with the host's requestData.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookRetryGenericListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookDataResultHandler dataHandler;

        PassbookRetryGenericListener(PassbookDataResultHandler handler) {
            this.dataHandler = handler;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            dataHandler.hostActivity.retryRequest(
                    dataHandler.hostActivity.requestData, dataHandler.key
            );
        }
    }
