package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

/**
 * Shows the service-unavailable dialog when posted to the UI thread. The message is HTML and is
 * displayed as plain text through Html.fromHtml.
 */
class ServiceUnavailableRunnable implements Runnable {
    final LoginResponseHandler loginHandler;
    final String message;
    final String uan;
    final String password;

    ServiceUnavailableRunnable(LoginResponseHandler loginHandler, String message, String uan, String password) {
        this.loginHandler = loginHandler;
        this.message = message;
        this.uan = uan;
        this.password = password;
    }

    @Override
    // from interface java.lang.Runnable
    public void run() {
        // Skips the dialog if the activity is finishing by the time this runs.
        if (!this.loginHandler.owner.isFinishing() && this.loginHandler.owner != null) {
            AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.epfo_service_unavailable), Html.fromHtml(this.message).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new ServiceUnavailableRetryListener(this), true, this.loginHandler.owner.getString(R.string.cancel), null);
        }
    }
}
