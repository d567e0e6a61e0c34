/*
 * Runs on the UI thread to show the service-unavailable dialog, with HTML stripped from the
 * message. Try again goes through RetryServiceListener, which reads the UAN and password stored on
 * this runnable.
 */
package com.norrerio.pf.activities;

import android.content.Context;
import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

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
    public void run() {
        // Checks again at run time, because the activity may have started finishing between the
        // post and this run.
        if (!loginHandler.activity.isFinishing()) {
            Context context = loginHandler.activity;
            if (context != null) {
                AlertDialogHelper.showAlertDialog(
                        context,
                        context.getString(R.string.epfo_service_unavailable),
                        Html.fromHtml(message).toString(),
                        true,
                        loginHandler.activity.getString(R.string.title_try_again),
                        new RetryServiceListener(this),
                        true,
                        loginHandler.activity.getString(R.string.cancel),
                        null
                );
            }
        }
    }
}
