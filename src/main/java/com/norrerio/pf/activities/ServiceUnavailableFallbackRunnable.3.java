package com.norrerio.pf.activities;

import android.text.Html;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

/**
 * Shows the same dialog as ServiceUnavailableRunnable, without the finishing check. It is posted
 * only when posting that runnable threw while the activity was still active.
 */
class ServiceUnavailableFallbackRunnable implements Runnable {

    final LoginResponseCallback loginCallback;

    ServiceUnavailableFallbackRunnable(LoginResponseCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void run() {
        AlertDialogHelper.showAlertDialog(
                loginCallback.activity,
                loginCallback.activity.getString(R.string.epfo_service_unavailable),
                Html.fromHtml(loginCallback.activity.getString(R.string.epfo_service_unavailable_message)).toString(),
                true,
                loginCallback.activity.getString(R.string.title_try_again),
                new ServiceUnavailableFallbackListener(this),
                false,
                null,
                null
        );
    }
}
