package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

/**
 * Shows the service-unavailable dialog. Its message is a string resource holding HTML, which is
 * flattened to plain text.
 */
class ServiceUnavailableRunnable implements Runnable {

    final LoginResponseCallback loginCallback;

    ServiceUnavailableRunnable(LoginResponseCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void run() {
        // The dialog is skipped while the activity is finishing, so nothing is shown on a closing
        // screen.
        if (!loginCallback.activity.isFinishing() && loginCallback.activity != null) {
            AlertDialogHelper.showAlertDialog(
                    loginCallback.activity,
                    loginCallback.activity.getString(R.string.epfo_service_unavailable),
                    Html.fromHtml(loginCallback.activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                    true,
                    loginCallback.activity.getString(R.string.title_try_again),
                    new ServiceUnavailableRetryListener(this),
                    false,
                    null,
                    null
            );
        }
    }
}
