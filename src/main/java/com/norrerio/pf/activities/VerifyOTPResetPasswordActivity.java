/*
 * Second step of a password reset. It collects an OTP and sends it together with the stored
 * cookie, a password-change flag and HTML handed over by the previous screen, then passes a 200
 * response body to a change-password request. That request's result code picks the screen: 303
 * shows success and stores the confirmed password, and any other code shows an error whose OK
 * returns to ResetPasswordActivity. submitOtp shows the loading dialog, and the reply callbacks
 * dismiss it. onCreate reads the "message" and "html" extras and wires the submit, back and
 * dashboard controls.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import app.ui.AlertDialogHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequests;
import app.util.RemoteConfigHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Response;

public class VerifyOTPResetPasswordActivity extends AppCompatActivity {

    /**
     * Acts as the submit control. onCreate sets its listener twice, and the later call inside the
     * try replaces the first; the first remains only if the try throws before reaching the second.
     */
    CustomTextView sendOtpView;
    private SharedPreferences preferences;
    private TextInputEditText otpInput;
    private TextInputLayout otpInputLayout;
    private RelativeLayout verifyLayout, previousLayout;
    private AppCompatTextView successView, titleView;
    private LinearLayout buttonLayout;
    private MaterialButton dashboardButton;
    private ScrollView scrollView;


    /**
     * Built lazily by showLoadingDialog and reused; it stays null until the first submit.
     */
    Dialog loadingDialog = null;
    /**
     * Taken from the "html" extra and sent as the "HTML" pair; it stays null if onCreate never
     * reaches that assignment.
     */
    private String htmlContent;
    /**
     * Read from remote config in onCreate and logged there.
     */
    public String adContent;

    /**
     * Does nothing when the dialog is null or hidden; exceptions are printed.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow setContentView, since every lookup targets the inflated layout.
     */
    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        otpInput = findViewById(R.id.etResetPasswordOTP);
        sendOtpView = findViewById(R.id.ctvAadharOTPSend);
        dashboardButton = findViewById(R.id.btnGotoDashboard);
        otpInputLayout = findViewById(R.id.txtInputOTP);
        buttonLayout = findViewById(R.id.llButton);
        verifyLayout = findViewById(R.id.llVerifyOTP);
        scrollView = findViewById(R.id.svVerifyOTP);
        successView = findViewById(R.id.tvSuccess);
        previousLayout = findViewById(R.id.rlResetPasswordPrev);
    }

    /**
     * Reuses a hidden dialog, builds a non-cancelable one only when none exists, and leaves a
     * showing dialog alone.
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                } else if (loadingDialog == null) {
                    SpannableString progressMessage = new SpannableString(getResources().getString(R.string.we_are_processing_your_data));
                    // Both spans cover the whole message, making the text 1.2 times larger and
                    // black.
                    progressMessage.setSpan(new RelativeSizeSpan(1.2f), 0, progressMessage.length(), 0);
                    progressMessage.setSpan(new ForegroundColorSpan(Color.BLACK), 0, progressMessage.length(), 0);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View dialogView = getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
                    TextView progressBarText = dialogView.findViewById(R.id.tvProgressMessage);
                    progressBarText.setText(progressMessage);
                    builder.setView(dialogView);
                    loadingDialog = builder.create();
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Dismissing first keeps the dialog from outliving the activity when back is pressed
        // mid-request.
        dismissLoadingDialog();
        super.onBackPressed();
    }

    /**
     * Called only after the click handler confirms the OTP is non-empty.
     */
    private void submitOtp() {
        showLoadingDialog();

        List<KeyValuePairRequestModel.KeyValuePairModel> requestModelList = new ArrayList<>();
        // The cookie comes from preferences and is sent empty if it was never stored.
        String cookies = preferences.getString("Prefs_epfoCookie", "");
        requestModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", cookies));
        requestModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("OTP", otpInput.getText().toString()));
        // When the key is unset, the flag falls back to the string "true".
        requestModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("IsPasswordChangeAtLogin", preferences.getString("IsPasswordChangeAtLogin", "true")));
        requestModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", htmlContent));


        EpfoRequests.verifyOtpAndResetPassword(this, new KeyValuePairRequestModel(requestModelList), new EpfoRequests.ResponseCallback() {
            @Override
            public void onResult(int statusCode, Response<EPFORequestDataModel> response) {
                // Only 200 moves on; its body is passed unchanged to changePassword, which reports
                // through an error-style callback.
                if (statusCode == 200) {
                    EPFORequestDataModel requestDataMode = response.body();
                    EpfoRequests.changePassword(VerifyOTPResetPasswordActivity.this, requestDataMode, new EpfoRequests.ErrorCallback() {
                        @Override
                        public void onResult(int code, String title, String message) {
                            dismissLoadingDialog();
                            // 303 counts as success. It hides the form, shows the title as the
                            // success text, and copies the "ConfirmPassword" extra into
                            // "Prefs_UANPassbookPassword" (an empty string if unset).
                            if (code == 303) {
                                scrollView.setVisibility(View.GONE);
                                sendOtpView.setVisibility(View.GONE);
                                successView.setText(title);
                                verifyLayout.setVisibility(View.VISIBLE);
                                dashboardButton.setVisibility(View.VISIBLE);
                                preferences.edit().putString("Prefs_UANPassbookPassword", Objects.toString(getIntent().getStringExtra("ConfirmPassword"), "")).apply();
                            } else if (code == 302) {
                                AlertDialogHelper.showAlertDialog(VerifyOTPResetPasswordActivity.this, getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.ok),
                                        new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {
                                                startActivity(new Intent(VerifyOTPResetPasswordActivity.this, ResetPasswordActivity.class));
                                                finish();
                                            }
                                        }, false, null, null);
                            } else
                                AlertDialogHelper.showAlertDialog(VerifyOTPResetPasswordActivity.this, getString(R.string.error), Html.fromHtml(message).toString(), true, getString(R.string.ok),
                                        new AlertDialogHelper.PositiveClickListener() {
                                            @Override
                                            public void onPositiveClick(AlertDialog dialog) {
                                                startActivity(new Intent(VerifyOTPResetPasswordActivity.this, ResetPasswordActivity.class));
                                                finish();
                                            }
                                        }, false, null, null);
                        }
                    });
                } else {
                    // A non-200 reply shows the error body, but only while the activity is not
                    // finishing; if the dialog call throws, the catch still dismisses the loading
                    // dialog.
                    try {
                        if (!isFinishing()) {
                            dismissLoadingDialog();
                            DialogUtils.showErrorFromResponse(VerifyOTPResetPasswordActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    dialog.dismiss();
                                    startActivity(new Intent(VerifyOTPResetPasswordActivity.this, ResetPasswordActivity.class));
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        dismissLoadingDialog();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Preferences are loaded before initViews and the listeners, because submitOtp reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otpreset_password);
        preferences = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        initViews();
        AnalyticsTracker.trackActivityEvent("VerifyOTPResetPasswordActivity");

        sendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(VerifyOTPResetPasswordActivity.this, otpInput);
                // Only an empty string is rejected. Whitespace counts as input, so an OTP of "  "
                // is still submitted.
                if (!otpInput.getText().toString().isEmpty()) {
                    otpInputLayout.setErrorEnabled(false);
                    submitOtp();
                } else {
                    otpInputLayout.setErrorEnabled(true);
                    otpInputLayout.setError(getString(R.string.please_enter_otp));
                }
            }
        });

        try {
            adContent = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
            Log.i("ContentValues", "onCreate: "+adContent);

            // If the "message" extra is missing, msg is null and isEmpty throws into the catch.
            // That skips reading "html" and the second listener, leaving htmlContent null and the
            // first listener in place.
            String msg = getIntent().getStringExtra("message");

            // An empty message falls back to a fixed English prompt instead of the HTML text.
            if (!msg.isEmpty()) {
                titleView.setText(Html.fromHtml(msg));
            } else {
                titleView.setText("An OTP has been sent to your AADHAR linked mobile number.");
            }

            htmlContent = getIntent().getStringExtra("html");

            sendOtpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(VerifyOTPResetPasswordActivity.this, otpInput);
                    if (!otpInput.getText().toString().isEmpty()) {
                        otpInputLayout.setErrorEnabled(false);
                        submitOtp();
                    } else {
                        otpInputLayout.setErrorEnabled(true);
                        otpInputLayout.setError(getString(R.string.please_enter_otp));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The back layout uses onBackPressed, so it also dismisses the dialog.
        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() keeps back from returning to this screen after the dashboard opens.
                startActivity(new Intent(VerifyOTPResetPasswordActivity.this, EPFOMainActivity.class));
                finish();
            }
        });
    }
}
