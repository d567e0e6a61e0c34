/*
 * Positive action of the expired-password dialog shown for a 400 response. It only asks the host
 * activity to open its change-password flow, with no retry or state reset.
 */
package com.norrerio.pf.activities;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookPasswordChangeListener implements AlertDialogHelper.PositiveClickListener {
        final PassbookDataResultHandler dataHandler;

        PassbookPasswordChangeListener(PassbookDataResultHandler handler) {
            this.dataHandler = handler;
        }

        @Override
        public void onPositiveClick(AlertDialog dialog) {
            dataHandler.hostActivity.openChangePassword();
        }
    }
