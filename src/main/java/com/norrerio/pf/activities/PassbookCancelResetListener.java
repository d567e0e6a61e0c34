package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Cancel action for the 408 dialog. It resets login state and clears requestInProgress before switching
 * back to the login screen.
 */
class PassbookCancelResetListener implements AlertDialogHelper.NegativeClickListener {
        final PassbookHtmlSubmitHandler htmlHandler;

        PassbookCancelResetListener(PassbookHtmlSubmitHandler handler) {
            this.htmlHandler = handler;
        }

        @Override
        public void onNegativeClick(AlertDialog dialog) {
            htmlHandler.dataHandler.hostActivity.resetRequestState();
            htmlHandler.dataHandler.hostActivity.requestInProgress = false;
            htmlHandler.dataHandler.hostActivity.onRequestCancelled();
        }
    }
