/*
 * Shows the member details fetched by the previous screen and sends the edited values back through
 * ModifyBasicDetailApi. onCreate reads the "memberDetails" extra and prefills name, Aadhaar, date
 * of birth and gender. That object is kept for onClick, which validates the inputs and builds a
 * ModifyBasicDetail3SubmitDataRequestModel. The request combines the stored identifiers and old
 * values with the new typed values. The server's reply is a plain string, which is shown in a
 * dialog whose OK closes the screen. showProgress and hideProgress guard every use of the shared
 * progress dialog.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.api.ModifyBasicDetailApi;
import com.norrerio.pf.models.ModifyBasicDetail2GetDataModel;
import com.norrerio.pf.models.ModifyBasicDetail3SubmitDataRequestModel;

import app.util.AppUtils;
import app.util.DialogUtils;

import app.ui.LocaleBaseActivity;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ui.DateTextWatcher;

public class EPFMemberModifyBasicDetailsActivity extends LocaleBaseActivity implements View.OnClickListener {
    private TextInputLayout nameLayout, aadhaarLayout, dobLayout;
    private TextInputEditText nameInput, aadhaarInput, dobInput;
    private RadioGroup genderGroup;
    private RadioButton maleRadio, femaleRadio, transgenderRadio;
    private MaterialButton submitButton;
    private Calendar calendar;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private ModifyBasicDetail2GetDataModel.Response memberDetails;
    private DateTextWatcher dobWatcher;

    /**
     * Does nothing when the activity is finishing, the dialog was never made, or it is already
     * hidden, so callbacks can call it unconditionally.
     */
    private void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void bindViews() {
        nameInput = findViewById(R.id.etModifyBasicDetailName);
        nameLayout = findViewById(R.id.txtInputModifyBasicDetailName);

        aadhaarInput = findViewById(R.id.etModifyBasicDetailAadhaar);
        aadhaarLayout = findViewById(R.id.txtInputModifyBasicDetailAadhaar);

        dobInput = findViewById(R.id.etModifyBasicDetailDOB);
        dobLayout = findViewById(R.id.txtInputModifyBasicDetailDOB);

        submitButton = findViewById(R.id.btnModifyBasicDetailSubmit);
        submitButton.setOnClickListener(this);

        maleRadio = findViewById(R.id.rbModifyBasicDetailGenderMale);
        femaleRadio = findViewById(R.id.rbModifyBasicDetailGenderFemale);
        transgenderRadio = findViewById(R.id.rbModifyBasicDetailGenderTransgender);

        genderGroup = findViewById(R.id.rbgModifyBasicDetailGender);

        // The watcher keeps the input and layout it was given; its isErrorShown() is read on submit.
        dobWatcher = new DateTextWatcher(this, dobInput, dobLayout);
        dobInput.addTextChangedListener(dobWatcher);
    }

    /**
     * Mirrors hideProgress, so repeated taps never call show() on a dialog already up.
     */
    private void showProgress() {
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnModifyBasicDetailSubmit) {
            boolean validName = false;
            boolean validAadhaar = false;
            boolean validDate = false;

            // Each field is checked without returning early, so all errors appear together; the
            // single return comes after gender is read.
            if (TextUtils.isEmpty(nameInput.getText().toString())) {
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getString(R.string.enter_your_name));
            } else {
                validName = true;
                nameLayout.setErrorEnabled(false);
            }

            if (TextUtils.isEmpty(aadhaarInput.getText().toString())) {
                aadhaarLayout.setErrorEnabled(true);
                aadhaarLayout.setError(getString(R.string.enter_your_aadhaar_number));
            } else if (AppUtils.isValidAadhaar(aadhaarInput.getText().toString())) {
                validAadhaar = true;
                aadhaarLayout.setErrorEnabled(false);
            } else {
                aadhaarLayout.setErrorEnabled(true);
                aadhaarLayout.setError(getString(R.string.enter_correct_aadhaar_number));
            }

            // When isErrorEnabled() returns true, validDate stays false, so the submit stops at the check
            // below.
            if (!dobLayout.isErrorEnabled()) {
                if (TextUtils.isEmpty(dobInput.getText().toString())) {
                    dobLayout.setErrorEnabled(true);
                    dobLayout.setError(getString(R.string.enter_your_date_of_birth));
                } else if (dobWatcher.isErrorShown()) {
                    dobLayout.setErrorEnabled(true);
                    dobLayout.setError(getString(R.string.enter_your_date_of_birth));
                } else {
                    validDate = true;
                    dobLayout.setErrorEnabled(false);
                }
            }

            // "M" is the fallback. When no radio button is checked, getCheckedRadioButtonId()
            // returns -1, matches none of the three ids, and "M" is sent.
            String genderCode = "M";
            if (genderGroup.getCheckedRadioButtonId() == maleRadio.getId()) {
                genderCode = "M";
            } else if (genderGroup.getCheckedRadioButtonId() == femaleRadio.getId()) {
                genderCode = "F";
            } else if (genderGroup.getCheckedRadioButtonId() == transgenderRadio.getId()) {
                genderCode = "T";
            }

            // Gender is never a reason to stop. Only name, Aadhaar and date of birth gate the
            // request.
            if (!validName || !validAadhaar || !validDate) {
                return;
            }

            ModifyBasicDetail3SubmitDataRequestModel dataRequestModel = new ModifyBasicDetail3SubmitDataRequestModel();
            // Identifiers and old values are copied unchanged from the fetched details, so the
            // server receives both the before and after state in one request.
            dataRequestModel.setAdditionalData(memberDetails.getAdditionalData());
            dataRequestModel.setHDIV_STATE(memberDetails.getHDIV_STATE());
            dataRequestModel.setEstSlName(memberDetails.getEstSlName());
            dataRequestModel.setEstSlNo(memberDetails.getEstSlNo());
            dataRequestModel.setIsEstbClosed(memberDetails.getIsEstbClosed());
            dataRequestModel.setMemberId(memberDetails.getMemberId());
            dataRequestModel.setUAN(memberDetails.getUAN());
            dataRequestModel.setOldName(memberDetails.getOldName());
            dataRequestModel.setOldAadhaar(memberDetails.getOldAadhaar());
            dataRequestModel.setOldDob(memberDetails.getOldDob());
            dataRequestModel.setOldGenderCode(memberDetails.getOldGenderCode());

            dataRequestModel.setNewName(nameInput.getText().toString());
            dataRequestModel.setNewAadhaar(aadhaarInput.getText().toString());
            // The date is sent exactly as typed, in the same text form the field was prefilled
            // with.
            dataRequestModel.setNewDob(dobInput.getText().toString());
            dataRequestModel.setNewGenderCode(genderCode);

            showProgress();

            // The response type is String: on 200 the body itself is the message shown to the
            // user.
            ModifyBasicDetailApi.submitModifyBasicDetail3Data(this, dataRequestModel, new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Unlike the previous screen, a network failure here keeps the screen open
                    // with a toast, so the user can submit again.
                    if (!isFinishing()) {
                        hideProgress();
                        Toast.makeText(EPFMemberModifyBasicDetailsActivity.this, getString(R.string.there_is_some_issue_with_your_internet_connection_please_try_again_later), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // The dialog is hidden before either branch, so it is gone whether the
                        // reply is a success or an error.
                        hideProgress();
                        if (response.code() == 200) {
                            String msg = response.body();

                            if (!isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog
                                        .Builder(EPFMemberModifyBasicDetailsActivity.this)
                                        .setCancelable(false)
                                        .setTitle(R.string.message)
                                        .setMessage(msg)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // The screen closes only after the user acknowledges
                                                // the success message.
                                                finish();
                                            }
                                        });

                                builder.create().show();
                            }
                        } else {
                            // An error reply also closes the screen once its dialog is dismissed;
                            // the user has to go back through the captcha step to retry.
                            DialogUtils.showErrorFromResponse(EPFMemberModifyBasicDetailsActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        if (!isFinishing()) {
                            hideProgress();
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_epfomodify_basic_details);

        bindViews();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));

        calendar = Calendar.getInstance();

        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        try {
            // A missing extra yields null, and the next line's call then throws into the outer
            // catch, which shows the error dialog that closes the screen.
            this.memberDetails = (ModifyBasicDetail2GetDataModel.Response) getIntent().getSerializableExtra("memberDetails");

            // Null or empty old values leave the field as the layout defines it.
            if (memberDetails.getOldName() != null && !memberDetails.getOldName().equalsIgnoreCase("")) {
                nameInput.setText(memberDetails.getOldName());
            }

            if (memberDetails.getOldAadhaar() != null && !memberDetails.getOldAadhaar().equalsIgnoreCase("")) {
                aadhaarInput.setText(memberDetails.getOldAadhaar());
            }

            if (memberDetails.getOldDob() != null && !memberDetails.getOldDob().equalsIgnoreCase("")) {
                dobInput.setText(memberDetails.getOldDob());

                try {
                    // Date of birth comes as day/month/year
                    String[] dates = memberDetails.getOldDob().split("/");
                    // Fewer than three parts skips setting the calendar. A non-numeric part is
                    // caught by the inner catch, and the text already placed in dobInput stays.
                    if (dates.length > 2) {
                        int d = Integer.parseInt(dates[0]);
                        // Calendar months start at zero. For example, "05/03/1990" becomes
                        // set(1990, 2, 5), which is 5 March 1990.
                        int m = Integer.parseInt(dates[1]) - 1;
                        int y = Integer.parseInt(dates[2]);

                        calendar.set(y, m, d);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A null gender code throws here into the outer catch. That skips enabling the inputs
            // below and shows the error dialog.
            if (memberDetails.getOldGenderCode().equalsIgnoreCase("M")) {
                genderGroup.check(maleRadio.getId());
            } else if (memberDetails.getOldGenderCode().equalsIgnoreCase("F")) {
                genderGroup.check(femaleRadio.getId());
            } else if (memberDetails.getOldGenderCode().equalsIgnoreCase("T")) {
                genderGroup.check(transgenderRadio.getId());
            }

            // The inputs are enabled only after every prefill step has succeeded.
            nameInput.setEnabled(true);
            aadhaarInput.setEnabled(true);
            dobInput.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog
                    .Builder(this)
                    .setTitle(getString(R.string.error))
                    .setMessage(getString(R.string.there_is_some_issue_while_processing_your_request_please_try_again))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });

            builder.create().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The home button is handled like the back key, and the superclass result is still
            // returned.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
