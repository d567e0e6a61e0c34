package com.norrerio.pf.activities;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.ui.AlertDialogHelper;

/**
 * Cancel action that starts a fresh PassbookActivity and finishes this one, so the screen restarts
 * from scratch.
 */
class RestartActivityListener implements AlertDialogHelper.NegativeClickListener {

    final PassbookLoginResultHandler handler;

    RestartActivityListener(PassbookLoginResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onNegativeClick(AlertDialog dialog) {
        handler.activity.startActivity(new Intent(handler.activity, PassbookActivity.class));
        handler.activity.finish();
    }
}
