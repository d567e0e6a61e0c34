package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Cancel action for the non-408 dialog. It runs the same reset steps as the 408 cancel: login
 * state, requestInProgress, then the login screen.
 */
class PassbookCancelResetOtpListener implements AlertDialogHelper.NegativeClickListener {
        final PassbookHtmlSubmitHandler htmlHandler;

        PassbookCancelResetOtpListener(PassbookHtmlSubmitHandler handler) {
            this.htmlHandler = handler;
        }

        @Override
        public void onNegativeClick(AlertDialog dialog) {
            htmlHandler.dataHandler.hostActivity.resetRequestState();
            htmlHandler.dataHandler.hostActivity.requestInProgress = false;
            htmlHandler.dataHandler.hostActivity.onRequestCancelled();
        }
    }
