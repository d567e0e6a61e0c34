/*
 * Cancel action of the 408 dialog from PassbookDataResultHandler. It starts a new PassbookActivity
 * and finishes the current one, so the passbook screen starts over instead of retrying.
 */
package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

class PassbookRestartListener implements AlertDialogHelper.NegativeClickListener {
        final PassbookDataResultHandler dataHandler;

        PassbookRestartListener(PassbookDataResultHandler handler) {
            this.dataHandler = handler;
        }

        @Override
        public void onNegativeClick(AlertDialog dialog) {
            dataHandler.hostActivity.startActivity(new Intent(dataHandler.hostActivity, PassbookActivity.class));
            dataHandler.hostActivity.finish();
        }
    }
