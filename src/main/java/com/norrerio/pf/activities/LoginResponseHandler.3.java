package com.norrerio.pf.activities;

import android.text.Html;
import android.text.TextUtils;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.Global;

import app.ui.AlertDialogHelper;
import util.AppUtils;
import app.util.EpfoRequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the login page fetch. On 200 it forwards the page HTML and cookie, together with the
 * credentials, to the captcha request. Other codes end in a dialog.
 */
class LoginResponseHandler implements EpfoRequestHelper.LoginPageCallback {
    final PassbookActivity owner;
    final String uan;
    final String password;

    LoginResponseHandler(PassbookActivity owner, String uan, String password) {
        this.owner = owner;
        this.uan = uan;
        this.password = password;
    }

    /**
     * Runs when the page or cookie is empty. Progress is hidden, and the owner's login page error
     * is shown only when confirmed is false.
     */
    private void handleRetryResult(Boolean confirmed) {
        this.owner.hideProgress();
        if (!confirmed) {
            this.owner.showLoginPageError();
        }
    }

    private void showLoginErrorRetry(String message, String uan, String password, Boolean confirmed) {
        this.owner.hideProgress();
        if (!confirmed) {
            AlertDialogHelper.showAlertDialog(this.owner, this.owner.getString(R.string.error), Html.fromHtml(message).toString(), true, this.owner.getString(R.string.title_try_again), new HtmlRetryListener(this, uan, password), true, this.owner.getString(R.string.cancel), null);
        }
    }

    /**
     * The dialog is posted through AppUtils.runOnUiThread instead of being shown directly.
     */
    private void showServiceUnavailableRetry(String message, String uan, String password, Boolean confirmed) {
        this.owner.hideProgress();
        if (!confirmed) {
            AppUtils.runOnUiThread(new ServiceUnavailableRunnable(this, message, uan, password));
        }
    }

    private void showServiceUnavailableFallback(String message, String uan, String password, Boolean confirmed) {
        this.owner.hideProgress();
        if (!confirmed) {
            AppUtils.runOnUiThread(new ServiceUnavailableFallbackRunnable(this, message, uan, password));
        }
    }

    @Override
    public void onResult(int responseCode, final String response, final String cookie, final String errorMessage) {
        if (responseCode == 200) {
            Global.showLocalDataInPassbook = false;
            List<KeyValuePairRequestModel.KeyValuePairModel> cStates = new ArrayList<>();
            // The captcha request needs both the page HTML and the cookie. If either is empty, the
            // flow stops here, and submit is not re-enabled on this path.
            if (TextUtils.isEmpty(response) || TextUtils.isEmpty(cookie)) {
                if (!this.owner.isFinishing()) {
                    this.owner.getDialogBlockState().observe(this.owner, confirmed -> handleRetryResult(confirmed));
                    return;
                }
                return;
            }
            // Five pairs are sent: the credentials, the fetched page HTML, its cookie, and Type
            // set to Login.
            cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("UAN", this.uan));
            cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("Password", this.password));
            cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", response));
            cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookie));
            cStates.add(new KeyValuePairRequestModel.KeyValuePairModel("Type", "Login"));
            KeyValuePairRequestModel kvPairRequestModel = new KeyValuePairRequestModel(cStates);
            EpfoRequestHelper.getCaptcha(this.owner, kvPairRequestModel, new CaptchaFetchResponseHandler(this));
        } else if (responseCode == 408) {
            // Submit is re-enabled on every non-200 code so the user can try again.
            if (this.owner.submitButton != null) {
                this.owner.submitButton.setEnabled(true);
            }
            if (!this.owner.isFinishing()) {
                this.owner.getDialogBlockState().observe(this.owner, confirmed -> showLoginErrorRetry(errorMessage, this.uan, this.password, confirmed));
            }
        } else {
            if (this.owner.submitButton != null) {
                this.owner.submitButton.setEnabled(true);
            }
            // For any other code, the message comes from resources, not from the response.
            String unavailableMessage = this.owner.getResources().getString(R.string.epfo_service_unavailable_message);
            try {
                if (!this.owner.isFinishing() && this.owner != null) {
                    this.owner.getDialogBlockState().observe(this.owner, confirmed -> showServiceUnavailableRetry(unavailableMessage, this.uan, this.password, confirmed));
                }
            } catch (Exception e) {
                if (!this.owner.isFinishing()) {
                    this.owner.getDialogBlockState().observe(this.owner, confirmed -> showServiceUnavailableFallback(unavailableMessage, this.uan, this.password, confirmed));
                }
            }
        }
    }
}
