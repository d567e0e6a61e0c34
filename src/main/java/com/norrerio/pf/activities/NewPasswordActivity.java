/*
 * Collects the old password, a new password and its confirmation, checks them on the device, and
 * then runs a three-stage server exchange that ends on the OTP verification screen. The Next click
 * copies the field values and the intent's "html" extra into fields, and changePassword sends
 * those copies rather than reading the views again. changePassword gets a request description from
 * EpfoRequests.requestResetPasswordOtp and replays it with sendRequestWithBody. It then searches
 * the returned HTML for two known failure texts, and if neither is found it posts the cookie and
 * HTML to verifyOtpAndResetPassword. One cached loading dialog covers the whole exchange, and
 * server errors send the user back to ResetPasswordActivity.
 */
package com.norrerio.pf.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.EpfoRequests;
import app.util.RemoteConfigHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import app.ui.AlertDialogHelper;
import java.util.Locale;

public class NewPasswordActivity extends AppCompatActivity {

    private CustomTextView ctvNext;
    private TextInputLayout tilOldPassword, tilNewPassword, tilConfirmPassword;
    private TextInputEditText etOldPassword, etNewPassword, etConfirmPassword;
    private AppCompatCheckBox chkAgreeCondition;
    public String adType;

    private SharedPreferences sharedPreferences;
    private RelativeLayout rlPrevious;

    /**
     * Snapshot taken on Next after validation passes. changePassword reads only these values, so
     * they must be set before it runs.
     */
    private String oldPassword, newPassword, confirmPassword, pageHtml;
    /**
     * Built on the first showLoadingDialog call and reused after that. Null means it has not been
     * built yet.
     */
    Dialog loadingDialog = null;


    private void initViews() {
        ctvNext = findViewById(R.id.ctvChangePasswordNext);

        tilOldPassword = findViewById(R.id.txtOldPassword);
        etOldPassword = findViewById(R.id.etOldPassword);

        tilNewPassword = findViewById(R.id.txtNewPassword);
        etNewPassword = findViewById(R.id.etNewPassword);

        tilConfirmPassword = findViewById(R.id.txtConfirmPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        chkAgreeCondition = findViewById(R.id.chkAgreeCondition);
        rlPrevious = findViewById(R.id.rlResetPasswordPrev);
    }

    /**
     * Runs the checks in a fixed order and stops at the first one that fails. It puts a single
     * error on the matching layout and returns false, and returns true only when every check
     * passes. The order is: old password not empty, new password not empty, new differs from old,
     * new passes EpfoRequests.isValidPassword, confirm not empty, confirm equals new, checkbox
     * ticked. For example, old "abc" with new "abc" fails at the third check even when the confirm
     * field is empty.
     */
    private boolean validateInputs() {
        // Errors from the previous attempt are cleared first, so only the current failure is
        // shown.
        clearErrors();
        if (etOldPassword.getText().toString().isEmpty()) {
            tilOldPassword.setErrorEnabled(true);
            tilOldPassword.setError(getString(R.string.please_enter_old_password));
            return false;
        } else if (etNewPassword.getText().toString().isEmpty()) {
            tilNewPassword.setErrorEnabled(true);
            tilNewPassword.setError(getString(R.string.please_enter_new_password));
            return false;
        } else if (etNewPassword.getText().toString().equals(etOldPassword.getText().toString())) {
            tilNewPassword.setErrorEnabled(true);
            tilNewPassword.setError(getString(R.string.new_old_password_compare));

            return false;
        } else if (!EpfoRequests.isValidPassword(etNewPassword.getText().toString())) {
            String errorString = getString(R.string.password_regex);
            SpannableString spannableString = new SpannableString(errorString);
            // AbsoluteSizeSpan(int) takes pixels, so 15dp is converted for the display density
            // first; at density 2.0 this gives 30 px. The span then covers the whole error text.
            int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            spannableString.setSpan(new AbsoluteSizeSpan(fontSize), 0, errorString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tilNewPassword.setErrorEnabled(true);
            tilNewPassword.setError(spannableString);
            return false;
        } else if (etConfirmPassword.getText().toString().isEmpty()) {
            tilConfirmPassword.setErrorEnabled(true);
            tilConfirmPassword.setError(getString(R.string.please_enter_confirm_password));
            return false;
        } else if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            tilConfirmPassword.setErrorEnabled(true);
            tilConfirmPassword.setError(getString(R.string.new_confirm_password_compare));

            return false;
        } else if (!chkAgreeCondition.isChecked()) {
            // The checkbox has no layout that can show an error, so a modal alert is used instead;
            // its positive handler is empty.
            AlertDialogHelper.showAlertDialog(this, getString(R.string.alert), getString(R.string.checkbox_checked_condition), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                @Override
                public void onPositiveClick(AlertDialog dialog) {
                }
            }, false, null, null);
            return false;
        } else
            return true;
    }

    private void changePassword() {
        // The click handler has already called showLoadingDialog. This second call reuses the
        // cached dialog and calls show() only if it is not already showing.
        showLoadingDialog();

        // The first-stage request is a list of named pairs: the three snapshot passwords, the
        // stored "IsPasswordChangeAtLogin" flag (the string "true" when absent), the page HTML,
        // and the stored session cookie (an empty string when absent).
        List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModels = new ArrayList<>();

        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("OldPassword", oldPassword));
        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("NewPassword", newPassword));
        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("ConfirmPassword", confirmPassword));
        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("IsPasswordChangeAtLogin", sharedPreferences.getString("IsPasswordChangeAtLogin", "true")));
        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", pageHtml));
        // The cookie is read once here and captured by the nested callbacks, so the third stage
        // sends the same value.
        String epfoCookie = sharedPreferences.getString("Prefs_epfoCookie", "");
        keyValuePairModels.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", epfoCookie));

        EpfoRequests.requestResetPasswordOtp(this, new KeyValuePairRequestModel(keyValuePairModels), new EpfoRequests.ResponseCallback() {
            @Override
            public void onResult(int responseCode, Response<EPFORequestDataModel> response) {
                // Only code 200 moves on. Any other code shows the error from the error body, and
                // dismissing that dialog returns to ResetPasswordActivity.
                if (responseCode == 200) {

                    EPFORequestDataModel epforequest = response.body();

                    // The first-stage body is passed on as-is. The callback receives a response
                    // code, the resulting page HTML and an error message.
                    EpfoRequests.sendRequestWithBody(NewPasswordActivity.this, epforequest, new EpfoRequests.ErrorCallback() {
                        @Override
                        public void onResult(int responseCode, String html, String errorMessage) {
                            if (responseCode == 200) {
                                // The returned page is lowercased before matching, so a mixed-case
                                // server message still matches. When the old password is rejected,
                                // the OK handler focuses that field and shows an inline error so
                                // the user can correct it and try again.
                                if (html.toLowerCase().contains("old password must be same as system generated")) {
                                    dismissLoadingDialog();
                                    AlertDialogHelper.showAlertDialog(NewPasswordActivity.this, getString(R.string.error), getString(R.string.incorrect_old_pass), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(AlertDialog dialog) {
                                            etOldPassword.requestFocus();
                                            tilOldPassword.setErrorEnabled(true);
                                            tilOldPassword.setError(getString(R.string.incorrect_password));
                                        }
                                    }, false, null, null);
                                } else if (html.toLowerCase(Locale.ROOT).contains("failed to send otp.please try after sometime.")) {
                                    // OTP sending failed: the loading dialog is dismissed and an
                                    // alert is shown, and the user stays on this screen.
                                    dismissLoadingDialog();
                                    AlertDialogHelper.showAlertDialog(NewPasswordActivity.this, getString(R.string.otp_sending_failed), getString(R.string.otp_sending_failed_message), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(AlertDialog dialog) {
                                        }
                                    }, false, null, null);
                                } else {
                                    // Neither failure text was found, so the returned HTML and the
                                    // same cookie are sent to the final stage.
                                    List<KeyValuePairRequestModel.KeyValuePairModel> keyValuePairModelList = new ArrayList<>();

                                    keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("Cookie", epfoCookie));
                                    keyValuePairModelList.add(new KeyValuePairRequestModel.KeyValuePairModel("HTML", html));
                                    EpfoRequests.verifyOtpAndResetPassword(NewPasswordActivity.this, new KeyValuePairRequestModel(keyValuePairModelList), new EpfoRequests.ResponseCallback() {
                                        @Override
                                        public void onResult(int responseCode, Response<EPFORequestDataModel> response) {
                                            if (responseCode == 200) {
                                                dismissLoadingDialog();

                                                EPFORequestDataModel epfoMessage = response.body();
                                                // The response's next-type value goes as "message",
                                                // together with the HTML and the confirm password,
                                                // to VerifyOTPResetPasswordActivity. finish() closes
                                                // this screen so back from there does not return
                                                // here.
                                                String epfoMsg = epfoMessage.getNextType();
                                                startActivity(new Intent(NewPasswordActivity.this, VerifyOTPResetPasswordActivity.class).putExtra("message", epfoMsg).putExtra("html", html)
                                                        .putExtra("ConfirmPassword", confirmPassword));
                                                finish();

                                            } else {
                                                try {
                                                    // The isFinishing check avoids opening a dialog on
                                                    // an activity that is closing. Any exception is
                                                    // caught and printed.
                                                    if (!isFinishing()) {
                                                        dismissLoadingDialog();
                                                        DialogUtils.showErrorFromResponse(NewPasswordActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                                            @Override
                                                            public void onDialogAction(DialogInterface dialog) {
                                                                dialog.dismiss();
                                                                startActivity(new Intent(NewPasswordActivity.this, ResetPasswordActivity.class));
                                                                finish();


                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }


                            } else {
                                // In this branch the loading dialog is dismissed only when the
                                // user acts on the error dialog, just before returning to
                                // ResetPasswordActivity.
                                DialogUtils.showErrorDialog(NewPasswordActivity.this, errorMessage, new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dialog) {
                                        dismissLoadingDialog();
                                        startActivity(new Intent(NewPasswordActivity.this, ResetPasswordActivity.class));
                                        finish();

                                    }
                                });
                            }
                        }
                    });

                } else {
                    try {
                        if (!isFinishing()) {
                            dismissLoadingDialog();
                            DialogUtils.showErrorFromResponse(NewPasswordActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    dialog.dismiss();
                                    startActivity(new Intent(NewPasswordActivity.this, ResetPasswordActivity.class));
                                    finish();


                                }
                            });
                        }
                    } catch (Exception e) {
                        // If showing the error throws, the loading dialog is still dismissed here
                        // so the screen is not left blocked.
                        dismissLoadingDialog();
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Turning errors off hides the error text on all three layouts. The checkbox reports through
     * an alert, so it has nothing to clear here.
     */
    private void clearErrors() {
        tilOldPassword.setErrorEnabled(false);
        tilNewPassword.setErrorEnabled(false);
        tilConfirmPassword.setErrorEnabled(false);
    }

    /**
     * Builds the dialog once, with its message enlarged 1.2 times and coloured black, and reuses
     * it on later calls. Nothing happens while the activity is finishing, and exceptions are
     * printed.
     */
    private void showLoadingDialog() {
        try {
            if (!isFinishing()) {
                if (loadingDialog == null) {
                    SpannableString progMsg = new SpannableString(getResources().getString(R.string.we_are_processing_your_data));
                    progMsg.setSpan(new RelativeSizeSpan(1.2f), 0, progMsg.length(), 0);
                    progMsg.setSpan(new ForegroundColorSpan(Color.BLACK), 0, progMsg.length(), 0);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Non-cancelable, so back presses and outside taps cannot close it while a
                    // request is running.
                    builder.setCancelable(false);
                    View progressBar = getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
                    TextView tvProgress = progressBar.findViewById(R.id.tvProgressMessage);
                    tvProgress.setText(progMsg);
                    builder.setView(progressBar);
                    loadingDialog = builder.create();
                    loadingDialog.show();
                }
                // Right after the dialog is created it is already showing, so this second show()
                // is skipped. It matters only on later calls after a dismiss.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the dialog was never built or is not showing, so any branch can call it
     * without checking.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissLoadingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        initViews();

        AnalyticsTracker.trackActivityEvent("NewPasswordActivity");

        // This is the same preferences file that changePassword reads the cookie and the
        // IsPasswordChangeAtLogin flag from.
        sharedPreferences = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);

        try {
            adType = RemoteConfigHelper.getStringValue("whichAdWillDisplayInEPFOLogin");
            Log.i("ContentValues", "onCreate: " + adType);
            // Prefills the old password from the stored value, or leaves it empty when none is
            // stored.
            etOldPassword.setText(sharedPreferences.getString("Prefs_UANPassbookPassword", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ctvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(NewPasswordActivity.this, etConfirmPassword);
                if (validateInputs()) {
                    oldPassword = etOldPassword.getText().toString();
                    newPassword = etNewPassword.getText().toString();
                    confirmPassword = etConfirmPassword.getText().toString();
                    // The page HTML is read from the launching intent at click time and is null if
                    // the "html" extra is missing.
                    pageHtml = getIntent().getStringExtra("html");
                    showLoadingDialog();
                    changePassword();
                }
            }
        });

        rlPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous button behaves exactly like the system back press, including
                // dismissing the loading dialog.
                onBackPressed();
            }
        });

    }
}
