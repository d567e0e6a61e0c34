/*
 * Shows the service-unavailable dialog when LoginResponseHandler's fallback path posts it to the
 * UI thread. It carries the message and credentials so that its retry listener can read them back
 * from it.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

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

    /**
     * Unlike ServiceUnavailableRunnable, this does not check isFinishing before showing the
     * dialog; the message's HTML is stripped to plain text, and Cancel gets no listener.
     */
    @Override
    public void run() {
        Context context = loginHandler.activity;
        AlertDialogHelper.showAlertDialog(
                context,
                context.getString(R.string.epfo_service_unavailable),
                Html.fromHtml(message).toString(),
                true,
                loginHandler.activity.getString(R.string.title_try_again),
                new RetryServiceFallbackListener(this),
                true,
                loginHandler.activity.getString(R.string.cancel),
                null
        );
    }
}
