package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Retries using the activity's currentKey, reached through tokenHandler.parentHandler, rather than
 * a key captured at dialog creation.
 */
class PassbookRetryNestedListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookTokenCallback tokenCallback;

        PassbookRetryNestedListener(PassbookTokenCallback callback) {
            this.tokenCallback = callback;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            tokenCallback.tokenHandler.parentHandler.hostActivity.retryRequest(
                    tokenCallback.tokenHandler.parentHandler.hostActivity.requestData, tokenCallback.tokenHandler.parentHandler.hostActivity.currentKey
            );
        }
    }
