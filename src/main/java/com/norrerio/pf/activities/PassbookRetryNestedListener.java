package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Retries using the activity's currentKey, reached through the callback chain, rather than a key
 * captured at dialog creation.
 */
class PassbookRetryNestedListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookTokenCallback tokenCallback;

        PassbookRetryNestedListener(PassbookTokenCallback callback) {
            this.tokenCallback = callback;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            tokenCallback.responseCallback.objectUrlCallback.passbookActivity.retryRequest(
                    tokenCallback.responseCallback.objectUrlCallback.passbookActivity.requestData, tokenCallback.responseCallback.objectUrlCallback.passbookActivity.currentKey
            );
        }
    }
