/*
 * Runs the first step of the basic-details change: it fetches a captcha, collects UAN, password
 * and captcha text, and exchanges them for the member's current details. onCreate binds the views
 * and opens the prefs, then calls loadCaptcha. A successful captcha load copies the server's
 * challenge fields into the shared requestModel. onClick later adds the typed values to that same
 * object and submits it. The visibility of the progress bar and of the retry button act as state
 * flags, and onClick reads them to block a submit until a captcha is on screen. On success the UAN
 * is saved to prefs and EPFMemberModifyBasicDetailsActivity is started with the returned details.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.api.ModifyBasicDetailApi;
import com.norrerio.pf.models.ModifyBasicDetail1CaptchaResponseModel;
import com.norrerio.pf.models.ModifyBasicDetail2GetDataModel;

import app.util.DialogUtils;

import app.ui.LocaleBaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EPFMemberModifyBasicActivity extends LocaleBaseActivity implements View.OnClickListener {
    private SharedPreferences prefs;
    private TextInputLayout txtEPFOMemberModify_Captcha_layout, txtEPFOMemberModify_PW_layout, txtEPFOMemberModify_UAN_layout;
    private TextInputEditText etEPFOMemberModify_UAN, etEPFOMemberModify_Password, etEPFOMemberModify_Captcha;
    private ImageView imgEPFOMemberModify_Captcha;
    private MaterialButton btnEPFOMemberModify_ViewData;
    private ProgressDialog progressDialog;
    private ProgressBar pbEPFOMemberModify;
    private ModifyBasicDetail1CaptchaResponseModel response;
    private Button btnEPFOMemberModify_CaptchaRetry;
    private LinearLayout llEPFO_MemberModify_RefreshLayout;
    private ModifyBasicDetail2GetDataModel.Response memberDetails;
    /**
     * Created once per activity and reused across attempts. Each successful captcha load
     * overwrites its challenge fields, and each submit overwrites UAN, password and captcha value,
     * so a submit always carries the challenge of the latest captcha shown.
     */
    private ModifyBasicDetail2GetDataModel.Request requestModel = new ModifyBasicDetail2GetDataModel.Request();

    @Override
    public void onBackPressed() {
        // Set before branching, so the caller receives RESULT_OK whichever way the screen is left.
        setResult(RESULT_OK);
        // Opened as a new task: go back to the main screen
        if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
            Intent intents = new Intent(this, EPFOMainActivity.class);
            startActivity(intents);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Showing the progress bar and hiding the retry button here is what onClick reads as "captcha
     * loading". With fromRetry true, all three inputs are cleared once the new captcha arrives.
     * With false, only the UAN is refilled from prefs, and typed password and captcha text stay as
     * they are.
     */
    private void loadCaptcha(final boolean fromRetry) {
        pbEPFOMemberModify.setVisibility(View.VISIBLE);
        btnEPFOMemberModify_CaptchaRetry.setVisibility(View.GONE);
        imgEPFOMemberModify_Captcha.setImageDrawable(null);
        ModifyBasicDetailApi.getModifyBasicDetail1Captcha(EPFMemberModifyBasicActivity.this,
                new Callback<ModifyBasicDetail1CaptchaResponseModel>() {
                    @Override
                    public void onFailure(Call<ModifyBasicDetail1CaptchaResponseModel> call, Throwable t) {
                        // The bar is hidden before the dialog, and the dialog's only action closes
                        // this screen, so a captcha network failure ends the flow.
                        pbEPFOMemberModify.setVisibility(View.GONE);
                        DialogUtils.showNetworkErrorDialog(EPFMemberModifyBasicActivity.this, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call<ModifyBasicDetail1CaptchaResponseModel> call, Response<ModifyBasicDetail1CaptchaResponseModel> response) {
                        pbEPFOMemberModify.setVisibility(View.GONE);
                        try {
                            if (response.code() == 200) {
                                // The captcha response is kept in the field of the same name; the
                                // local parameter shadows it, hence the qualified access.
                                EPFMemberModifyBasicActivity.this.response = response.body();
                                // These five values go into requestModel so that the later data
                                // request is paired with the captcha the user is reading.
                                requestModel.setHDIV_STATE(EPFMemberModifyBasicActivity.this.response.getHDIV_STATE());
                                requestModel.setEncrChallenge(EPFMemberModifyBasicActivity.this.response.getEncrChallenge());
                                requestModel.setChallengeEncryption(EPFMemberModifyBasicActivity.this.response.getChallengeEncryption());
                                requestModel.setChallengeParam(EPFMemberModifyBasicActivity.this.response.getChallengeParam());
                                requestModel.setAdditionalData(EPFMemberModifyBasicActivity.this.response.getAdditionalData());
                                // Flag 0 is Base64.DEFAULT. If the body or its image string is
                                // missing, the exception lands in the catch below, leaving no
                                // image and no retry button, with the bar already hidden.
                                byte[] imageByte = Base64.decode(EPFMemberModifyBasicActivity.this.response.getCaptchaBase64(), 0);
                                Bitmap bmp = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                                imgEPFOMemberModify_Captcha.setImageBitmap(bmp);
                                if (fromRetry) {
                                    etEPFOMemberModify_Captcha.setText("");
                                    etEPFOMemberModify_UAN.setText("");
                                    etEPFOMemberModify_Password.setText("");
                                } else {
                                    // Restores the UAN saved by the last successful lookup, or ""
                                    // if none, and puts the cursor after it.
                                    etEPFOMemberModify_UAN.setText(prefs.getString("Prefs_UANNo", ""));
                                    etEPFOMemberModify_UAN.setSelection(etEPFOMemberModify_UAN.getText().length());
                                }
                            } else if (response.code() == 409) {
                                Toast.makeText(EPFMemberModifyBasicActivity.this, R.string.captcha_retry_msg, Toast.LENGTH_SHORT).show();
                                btnEPFOMemberModify_CaptchaRetry.setVisibility(View.VISIBLE);
                                imgEPFOMemberModify_Captcha.setImageDrawable(null);
                            } else {
                                // Any other status shows the server's error; only after the user
                                // dismisses it does the retry button appear.
                                DialogUtils.showErrorFromResponse(EPFMemberModifyBasicActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dialog) {
                                        dialog.dismiss();
                                        btnEPFOMemberModify_CaptchaRetry.setVisibility(View.VISIBLE);
                                        imgEPFOMemberModify_Captcha.setImageDrawable(null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void bindViews() {
        etEPFOMemberModify_UAN = findViewById(R.id.etModifyBasicUAN);
        txtEPFOMemberModify_UAN_layout = findViewById(R.id.txtInputModifyBasicUAN);
        etEPFOMemberModify_Password = findViewById(R.id.etModifyBasicPassword);
        txtEPFOMemberModify_PW_layout = findViewById(R.id.txtInputModifyBasicPassword);
        imgEPFOMemberModify_Captcha = findViewById(R.id.ivModifyBasicCaptcha);
        etEPFOMemberModify_Captcha = findViewById(R.id.etModifyBasicCaptcha);
        txtEPFOMemberModify_Captcha_layout = findViewById(R.id.txtInputModifyBasicCaptcha);
        btnEPFOMemberModify_ViewData = findViewById(R.id.btnModifyBasicProceed);
        btnEPFOMemberModify_ViewData.setOnClickListener(this);
        pbEPFOMemberModify = findViewById(R.id.pbModifyBasicProgress);
        btnEPFOMemberModify_CaptchaRetry = findViewById(R.id.btnModifyBasicCaptchaRetry);
        btnEPFOMemberModify_CaptchaRetry.setOnClickListener(this);
        llEPFO_MemberModify_RefreshLayout = findViewById(R.id.llRefreshCaptchaModifyEPFO);
        llEPFO_MemberModify_RefreshLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Three views share this listener: proceed, captcha retry, and the refresh area.
        if (view.getId() == R.id.btnModifyBasicProceed) {
            boolean validUAN = false;
            boolean validPassword = false;
            boolean validCaptcha = false;

            // All three fields are checked without stopping early, so every invalid field shows
            // its own error in one tap.
            if (TextUtils.isEmpty(etEPFOMemberModify_UAN.getText().toString())) {
                txtEPFOMemberModify_UAN_layout.setErrorEnabled(true);
                txtEPFOMemberModify_UAN_layout.setError(getString(R.string.enter_your_uan));
            } else if (etEPFOMemberModify_UAN.getText().toString().length() == 12) {
                txtEPFOMemberModify_UAN_layout.setErrorEnabled(false);
                validUAN = true;
            } else {
                txtEPFOMemberModify_UAN_layout.setErrorEnabled(true);
                txtEPFOMemberModify_UAN_layout.setError(getString(R.string.enter_correct_uan));
            }

            if (TextUtils.isEmpty(etEPFOMemberModify_Password.getText().toString())) {
                txtEPFOMemberModify_PW_layout.setErrorEnabled(true);
                txtEPFOMemberModify_PW_layout.setError(getString(R.string.enter_your_password));
            } else {
                txtEPFOMemberModify_PW_layout.setErrorEnabled(false);
                validPassword = true;
            }

            if (TextUtils.isEmpty(etEPFOMemberModify_Captcha.getText().toString())) {
                txtEPFOMemberModify_Captcha_layout.setErrorEnabled(true);
                txtEPFOMemberModify_Captcha_layout.setError(getString(R.string.enter_captcha));
            } else {
                txtEPFOMemberModify_Captcha_layout.setErrorEnabled(false);
                validCaptcha = true;
            }

            // No submit while the captcha is still loading or has to be retried
            boolean captchaLoading = pbEPFOMemberModify.getVisibility() == View.VISIBLE;
            if (captchaLoading) {
                Toast.makeText(this, R.string.please_wait_while_captcha_is_loading, Toast.LENGTH_SHORT).show();
            }
            // The retry check comes first. When a retry is pending, only its toast shows and
            // nothing is sent, even if all fields are valid.
            if (btnEPFOMemberModify_CaptchaRetry.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, R.string.captcha_retry_msg, Toast.LENGTH_SHORT).show();
            } else if (!captchaLoading && validUAN && validPassword && validCaptcha) {

                // Typed values join the challenge fields that loadCaptcha already placed in
                // requestModel.
                requestModel.setUAN(etEPFOMemberModify_UAN.getText().toString());
                requestModel.setPassword(etEPFOMemberModify_Password.getText().toString());
                requestModel.setCaptchaValue(etEPFOMemberModify_Captcha.getText().toString());

                // The dialog was made non-cancelable in onCreate, so the screen stays blocked
                // until one of the callbacks below dismisses it.
                progressDialog.show();

                ModifyBasicDetailApi.getModifyBasicDetail2Data(this, requestModel, new Callback<ModifyBasicDetail2GetDataModel.Response>() {
                    @Override
                    public void onFailure(Call<ModifyBasicDetail2GetDataModel.Response> call, Throwable t) {
                        try {
                            // The isShowing check keeps dismiss from being called on a dialog that
                            // is no longer up.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            DialogUtils.showNetworkErrorDialog(EPFMemberModifyBasicActivity.this, new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    // A network failure on the data request also closes this
                                    // screen.
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call<ModifyBasicDetail2GetDataModel.Response> call, Response<ModifyBasicDetail2GetDataModel.Response> response) {
                        try {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (response.code() == 200) {
                                memberDetails = response.body();
                                // Saving the UAN here lets a later loadCaptcha(false) prefill it.
                                prefs.edit().putString("Prefs_UANNo", etEPFOMemberModify_UAN.getText().toString()).apply();
                                setResult(RESULT_OK);
                                Intent intents = new Intent(EPFMemberModifyBasicActivity.this, EPFMemberModifyBasicDetailsActivity.class);
                                // The details activity reads this back with getSerializableExtra
                                // under the same key.
                                intents.putExtra("memberDetails", memberDetails);
                                startActivity(intents);
                                finish();
                            } else {
                                // On any non-200 status, after the dialog a fresh captcha is
                                // loaded with all fields cleared, and its response refills
                                // requestModel's challenge fields.
                                DialogUtils.showModifyEpfoDialog(EPFMemberModifyBasicActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dialog) {
                                        loadCaptcha(true);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (view.getId() == R.id.btnModifyBasicCaptchaRetry) {
            // Clears every input once the new captcha arrives, and moves focus to the UAN field so
            // the user starts over from the top.
            loadCaptcha(true);
            etEPFOMemberModify_UAN.requestFocus();
        } else if (view.getId() == R.id.llRefreshCaptchaModifyEPFO) {
            // Reloads the captcha while keeping typed password and captcha text; the UAN is reset
            // to the saved one.
            loadCaptcha(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_epfomodify_basic);

        // Views must be bound and prefs set before loadCaptcha runs, since its callback uses
        // both.
        bindViews();

        // This preference file name is the same one the details screen opens.
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        // The dialog must exist before any submit, because onClick calls show() on it without a
        // null check.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        loadCaptcha(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home goes through the same flag check as the back key, then falls through to the
            // superclass and returns its result.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
