package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

/**
 * Used only when the normal service-unavailable path throws. It shows the same title and message,
 * with its own retry listener.
 */
class ServiceUnavailableFallbackRunnable implements Runnable {
    final LoginResponseHandler loginHandler;
    final String message;
    final String uan;
    final String password;

    ServiceUnavailableFallbackRunnable(LoginResponseHandler loginHandler, String message, String uan, String password) {
        this.loginHandler = loginHandler;
        this.message = message;
        this.uan = uan;
        this.password = password;
    }

    @Override
    // from interface java.lang.Runnable
    public void run() {
        // Unlike ServiceUnavailableRunnable, this shows the dialog without checking isFinishing.
        AlertDialogHelper.showAlertDialog(this.loginHandler.owner, this.loginHandler.owner.getString(R.string.epfo_service_unavailable), Html.fromHtml(this.message).toString(), true, this.loginHandler.owner.getString(R.string.title_try_again), new ServiceUnavailableFallbackListener(this), true, this.loginHandler.owner.getString(R.string.cancel), null);
    }
}
