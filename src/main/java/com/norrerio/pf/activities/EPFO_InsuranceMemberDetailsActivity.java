/*
 * Collects the insured member's details for a chosen plan, validates them, and asks the server for
 * a payment URL before handing off to a payment web view. onCreate reads the plan ids and price
 * breakdown from intent extras, along with the static declarations list. It then calls bindViews
 * to prefill fields from shared preferences and build the price popup, and
 * addDeclarationCheckBoxes to add one pre-checked box per declaration. onClick validates the
 * fields in a fixed order and shows only the first error. On success, submitPaymentRequest saves
 * ids, copies order details into the static fields of the done and fail screens, and calls the
 * API. A returned URL opens the web view with request code 2, and onActivityResult routes to the
 * done or fail screen from the message it returns.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.api.InsuranceApi;
import com.norrerio.pf.models.EPFOInsurancePaymentUrlModel;
import com.norrerio.pf.models.EPFOInsurancePlanModel;

import app.ui.DateTextWatcher;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EPFO_InsuranceMemberDetailsActivity extends LocaleBaseActivity implements View.OnClickListener {

    /**
     * planId, productId and planName come from intent extras in onCreate and default to "" when a
     * key is absent.
     */
    String planId;
    String productId;
    String defaultUserId;
    String customerName;
    String customerPhone;
    /**
     * Filled in submitPaymentRequest by parsing the pincode field as an int.
     */
    int pincode;
    String dobText;
    String paymentUrl;
    String planName;
    String customerEmail;
    /**
     * Stays "male" unless the radio group reports the female button; any other checked id sets it
     * back to "male".
     */
    String gender = "male";
    String userId;
    ImageView backArrow;
    boolean paymentInProgress = false;
    private SharedPreferences prefs;
    /**
     * Taken from the stored refer email in bindViews, not from the email field, so an edited email
     * does not change it.
     */
    String referUserEmail;
    Button continueButton;
    EPFOInsurancePaymentUrlModel paymentUrlModel;
    String proposerName;
    TextView popupTextView;
    DateTextWatcher dobTextWatcher;
    ProgressDialog progressDialog;
    TelephonyManager telephonyManager;
    TextInputEditText nameEditText, proposerNameEditText, dobEditText, mobileEditText, emailEditText, pincodeEditText;
    TextInputLayout nameLayout, dobLayout, mobileLayout, emailLayout, pincodeLayout, declarationLayout;
    RadioGroup genderGroup;
    LayoutInflater layoutInflater;
    PopupWindow popupWindow;
    /**
     * Set before this screen starts. onCreate treats a null list as empty, and the submit check
     * compares against its size.
     */
    public static List<EPFOInsurancePlanModel.Declaration> declarations;
    /**
     * Price breakdown from intent extras, each defaulting to 0.0; bindViews reads them once for
     * the button label and the popup, so later changes are not shown.
     */
    double premium, total, igst, convenienceCharge;
    /**
     * Number of declaration boxes currently checked; starts at the list size because every box
     * starts checked, and submission needs it to equal declarations.size().
     */
    int selectedDeclarationCount;



    /**
     * Adds one checkbox per declaration, in list order, under declarationLayout, and keeps
     * selectedDeclarationCount in step with their checked state; e.g. with 3 declarations,
     * unchecking one drops the count to 2 and onClick then refuses to submit until it is checked
     * again.
     */
    private void addDeclarationCheckBoxes() {
        // The count starts full because each box is checked below before its listener is attached,
        // so that initial check does not increment it.
        selectedDeclarationCount = declarations.size();
        try {
            for (int i = 0; i < declarations.size(); i++) {

                String declarationName = declarations.get(i).getDeclarationName();
                CheckBox checkBox = new CheckBox(this);
                checkBox.setPadding(10, 10, 10, 10);
                checkBox.setText(declarationName);
                checkBox.setTextColor(Color.BLACK);
                checkBox.setChecked(true);
                checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#F53F1F")));

                // Each toggle moves the shared count by one; checking adds one and unchecking
                // subtracts one.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                        if (b) {
                            selectedDeclarationCount++;

                        } else {
                            selectedDeclarationCount--;
                        }
                    }
                });

                declarationLayout.addView(checkBox);

            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of the payment web view opened by openPaymentWebView; only request code 2
     * leads to navigation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message = data.getStringExtra("MESSAGE");

        // 2 is the request code of the payment web view
        if (requestCode == 2) {
            // Only the exact text "done" counts as success; any other message, such as "DONE" or
            // "cancelled", opens the fail screen.
            if (message.equals("done")) {
                startActivity(new Intent(getApplicationContext(), EPFO_InsurancePaymentDoneActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), EPFO_InsurancePaymentFailActivity.class));
            }
        }
    }

    /**
     * Clears all errors, then for the continue button runs the checks in order: name, date of
     * birth (empty, watcher error, length), mobile (empty, length, digits), email (empty, format),
     * pincode, and declarations. The first failure sets its error and stops; submission happens
     * only when every check passes.
     */
    @Override
    public void onClick(View view) {
        // Errors are reset on all six layouts on every click, so an error from an earlier attempt
        // does not linger after its field is fixed.
        nameLayout.setError("");
        nameLayout.setErrorEnabled(false);
        dobLayout.setError("");
        dobLayout.setErrorEnabled(false);
        mobileLayout.setError("");
        mobileLayout.setErrorEnabled(false);
        emailLayout.setError("");
        emailLayout.setErrorEnabled(false);
        pincodeLayout.setError("");
        pincodeLayout.setErrorEnabled(false);
        declarationLayout.setError("");
        declarationLayout.setErrorEnabled(false);

        // The mobile value is not trimmed, so surrounding spaces count toward the length and fail
        // the digit pattern.
        String mobile = mobileEditText.getText().toString();


        if (view.getId() == R.id.btnContinueToPay) {


            if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                nameLayout.setErrorEnabled(true);
                nameLayout.setError(getResources().getString(R.string.enter_name_insu));

            } else if (TextUtils.isEmpty(dobEditText.getText().toString().trim())) {
                dobLayout.setErrorEnabled(true);
                dobLayout.setError(getResources().getString(R.string.enter_date_of_birth_insu));
            } else if (dobTextWatcher.isErrorShown()) {
                dobLayout.setErrorEnabled(true);
                dobLayout.setError(getResources().getString(R.string.enter_valid_date_insu));
            } else if (dobEditText.getText().toString().trim().length() != 10) {
                dobLayout.setErrorEnabled(true);
                dobLayout.setError(getResources().getString(R.string.enter_valid_date_insu));
            } else if (TextUtils.isEmpty(mobile)) {
                mobileLayout.setErrorEnabled(true);
                mobileLayout.setError(getResources().getString(R.string.enter_mobile_no_insu));
            } else if (mobile.length() != 10) {
                Toast.makeText(getApplicationContext(), "" + mobile.length(), Toast.LENGTH_LONG);
                mobileLayout.setError(getString(R.string.enter_valid_mobile_number_insu));
                mobileLayout.setErrorEnabled(true);
            } else if (!mobile.matches("[\\d]{10}") || mobile.matches("(\\d)\\1{9}")) {
                // rejects non-digits and numbers made of one repeated digit
                Toast.makeText(getApplicationContext(), "" + mobile.length(), Toast.LENGTH_LONG);
                mobileLayout.setError(getString(R.string.enter_valid_mobile_number_insu));
                mobileLayout.setErrorEnabled(true);
            } else if (TextUtils.isEmpty(emailEditText.getText().toString().trim())) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.enter_email_address_insu));

            } else if (!AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
                emailLayout.setErrorEnabled(true);
                emailLayout.setError(getString(R.string.enter_valid_email_address_insu));
            } else if (TextUtils.isEmpty(pincodeEditText.getText().toString().trim())) {
                pincodeLayout.setErrorEnabled(true);
                pincodeLayout.setError("Enter Pincode number");

            } else if (selectedDeclarationCount != declarations.size()) {
                declarationLayout.setEnabled(true);
                declarationLayout.setError("Please Select Declaration");

            } else {
                AppUtils.hideKeyboard(EPFO_InsuranceMemberDetailsActivity.this,nameEditText);
                submitPaymentRequest();

            }
        }
    }


    /**
     * Finds the views, wires the continue button, prefills fields from shared preferences, builds
     * the price popup, and attaches the date watcher. It must run after onCreate has read the
     * price extras, because the button label and popup amounts are fixed here.
     */
    private void bindViews() {
        nameLayout = findViewById(R.id.txtInputNameInsu);
        dobLayout = findViewById(R.id.txtInputDOBInsu);
        emailLayout = findViewById(R.id.txtInputEmialInsu);
        mobileLayout = findViewById(R.id.txtInputMobileInsu);
        pincodeLayout = findViewById(R.id.txtInputPincodeInsu);
        declarationLayout = findViewById(R.id.txtInputcheckbox);


        nameEditText = findViewById(R.id.etNameInsu);
        proposerNameEditText = findViewById(R.id.etperposerNameInsu);
        dobEditText = findViewById(R.id.etDOBInsu);
        mobileEditText = findViewById(R.id.etMobileInsu);
        emailEditText = findViewById(R.id.etEmailInsu);
        pincodeEditText = findViewById(R.id.etPicodeInsu);
        continueButton = findViewById(R.id.btnContinueToPay);

        // Appends total as a double string; e.g. a total of 1180.0 shows "₹ 1180.0".
        continueButton.setText(getApplicationContext().getString(R.string.title_insurance_btnInsuContinueToPay) + " ₹ " + total);
        continueButton.setOnClickListener(this);
        popupTextView = findViewById(R.id.popUpWindow);
        genderGroup = findViewById(R.id.radio_groupGender);

        // Missing keys fall back to "", which leaves the field blank; the stored name fills both
        // the member and proposer name fields.
        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        String regisUserName = prefs.getString("Prefs_reg_name", "");
        String dobAPIString = prefs.getString("Prefs_reg_dob", "");
        String geMobile = prefs.getString("Prefs_reg_mobile_no", "");
        String reUserEmail = prefs.getString("Prefs_referUserEmail", "");


        nameEditText.setText(regisUserName);
        proposerNameEditText.setText(regisUserName);
        dobEditText.setText(dobAPIString);
        mobileEditText.setText(geMobile);
        emailEditText.setText(reUserEmail);
        referUserEmail = reUserEmail;


        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it becomes the popup's content view.
        View customView = layoutInflater.inflate(R.layout.insurance_popup_window, null);


        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1insu:
                        gender = "male";
                        break;
                    case R.id.radio2Insu: {
                        gender = "female";
                    }
                    break;
                    default:
                        gender = "male";
                }
            }
        });


        // The popup is full width and as tall as its content; tapping popupTextView shows it at
        // the bottom of myInsuPopMain, and its close button dismisses it.
        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setElevation(5.0f);

        ImageButton popUpCloseButton = customView.findViewById(R.id.popUpClose);
        TextView convenienceChargeTextView = customView.findViewById(R.id.conveneincechargeTextView);
        TextView igstChargeTextView = customView.findViewById(R.id.igstChagrgeTextView);
        TextView premimumChargeTextView = customView.findViewById(R.id.premimumChagrgeTextView);
        TextView totalChargeTextView = customView.findViewById(R.id.totalChagrgeTextView);
        TextView conveneinceAmountTextView = customView.findViewById(R.id.conveneinceAmountTextView);
        TextView igstamountTextView = customView.findViewById(R.id.igstamountTextView);
        TextView premimumAmountTextView = customView.findViewById(R.id.premimumAmountTextView);
        TextView totalAmountTextView = customView.findViewById(R.id.totalAmountTextView);


        // The fee rows are hidden entirely when convenienceCharge is 0.0 or less, e.g. 0.0 hides
        // both fee views; the IGST, premium and total rows always show.
        if (convenienceCharge > 0.0) {
            convenienceChargeTextView.setText("Fee ");
            conveneinceAmountTextView.setText("₹ " + convenienceCharge);
        } else {
            convenienceChargeTextView.setVisibility(View.GONE);
            conveneinceAmountTextView.setVisibility(View.GONE);
        }

        igstChargeTextView.setText("IGST ");
        igstamountTextView.setText("₹ " + igst);
        premimumChargeTextView.setText("Premimum ");
        premimumAmountTextView.setText("₹ " + premium);
        totalChargeTextView.setText("Total ");
        totalAmountTextView.setText("₹ " + total);

        popUpCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


        popupTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.showAtLocation((View) findViewById(R.id.myInsuPopMain), Gravity.BOTTOM, 0, 0);
            }
        });

        // The watcher is attached after the stored date has been set, so the prefill does not pass
        // through it; onClick uses its isErrorShown.
        if (dobEditText != null) {
            dobTextWatcher = new DateTextWatcher(this, dobEditText, dobLayout, false);
            dobEditText.addTextChangedListener(dobTextWatcher);
        }
    }



    /**
     * Hides the progress dialog shown by submitPaymentRequest, then starts the web view with the
     * URL under "paymentUrl" and request code 2, which onActivityResult checks.
     */
    private void openPaymentWebView(String paymentUrl) {


        hideProgressDialog();

        Intent intent = new Intent(getApplicationContext(), EPFOInsurancePaymentWebViewActivity.class);
        intent.putExtra("paymentUrl", paymentUrl);
        startActivityForResult(intent, 2);
    }


    /**
     * Reads the form, converts the date of birth, works out the user id and stores it, shares
     * order details with the result screens, logs an analytics event, and calls the payment API.
     * The progress dialog shown first is hidden on each outcome: offline, a response error, an
     * empty URL, an exception, a failure, or when the web view opens.
     */
    private void submitPaymentRequest() {

        showProgressDialog();

        customerName = nameEditText.getText().toString();
        proposerName = proposerNameEditText.getText().toString();
        customerEmail = emailEditText.getText().toString();

        dobText = dobEditText.getText().toString();
        customerPhone = mobileEditText.getText().toString();
        // Parsing as int drops leading zeros, e.g. "011001" becomes 11001 for both the API and
        // analytics.
        pincode = Integer.parseInt(pincodeEditText.getText().toString());

        // stays null when the entered date cannot be parsed
        String formattedDob = null;
        // Converts e.g. "05/03/1990" to "05-Mar-1990"; Locale.ENGLISH keeps the month abbreviation
        // in English whatever the device language.
        SimpleDateFormat inputDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat outputDate = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        try {
            Date dateInput = inputDate.parse(dobText);
            formattedDob = outputDate.format(dateInput);
            Log.e("Date", formattedDob);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback id from the trimmed name plus the phone, e.g. " Test User " and "9876543210"
        // give "Test User9876543210".
        defaultUserId = customerName.trim() + customerPhone;

        prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("insuranceProductID", productId);

        // The stored registration id wins whenever the key exists; the fallback is used only when
        // it is missing.
        userId = prefs.getString("Prefs_user_reg_id", defaultUserId);
        editor.putString("insuranceUserID", userId);
        // commit writes synchronously, so the product and user ids are stored before the API call
        // starts.
        editor.commit();
        // The order list screen receives the user id through its static orderId.
        EPFOInsuranceOrderListActivity.orderId = userId;

        // The done and fail screens read these static fields in their onCreate, so both must be
        // set here before onActivityResult can launch either one.
        EPFO_InsurancePaymentDoneActivity.productId = EPFO_InsurancePaymentFailActivity.productId = productId;
        EPFO_InsurancePaymentDoneActivity.userId = EPFO_InsurancePaymentFailActivity.userId = userId;
        EPFO_InsurancePaymentDoneActivity.planId = EPFO_InsurancePaymentFailActivity.planId = planId;
        EPFO_InsurancePaymentDoneActivity.customerName = EPFO_InsurancePaymentFailActivity.customerName = customerName;
        EPFO_InsurancePaymentDoneActivity.planName = EPFO_InsurancePaymentFailActivity.planName = planName;
        EPFO_InsurancePaymentDoneActivity.customerPhone = EPFO_InsurancePaymentFailActivity.customerPhone = customerPhone;
        EPFO_InsurancePaymentDoneActivity.amount = EPFO_InsurancePaymentFailActivity.amount = total;


        Bundle bundle = new Bundle();
        bundle.putString("ProductId", productId);
        bundle.putString("PlanId", planId);
        bundle.putString("PlanName", planName);
        bundle.putString("UserId", userId);
        bundle.putString("CustomerName", customerName);
        bundle.putString("Proposer Name", proposerName);
        bundle.putString("CustomerGender", gender);
        bundle.putString("CustomerPhone", customerPhone);
        bundle.putString("CustomerEmail", customerEmail);
        // formattedDob is null when the date could not be parsed, so this entry and the API
        // argument carry null.
        bundle.putString("CustomerDob", formattedDob);
        bundle.putString("CustomerPincode", "" + pincode);
        bundle.putString("TotalAmount", "" + total);


        // When offline, the API is not called; the dialog is hidden and a network error dialog
        // shown instead.
        if (AppUtils.isNetworkAvailable()) {
            AnalyticsLogger.logUserEvent(EPFO_InsuranceMemberDetailsActivity.this, "INSU_BTN_CONTINUE_TO_PAY", bundle);
            // The call is asynchronous; the callbacks below run later, after this method has
            // returned.
            InsuranceApi.createInsurancePayment(this, productId, planId, userId, proposerName, referUserEmail, customerName, gender, customerPhone, customerEmail, formattedDob, pincode, new Callback<EPFOInsurancePaymentUrlModel>() {
                @Override
                public void onResponse(Call<EPFOInsurancePaymentUrlModel> call, Response<EPFOInsurancePaymentUrlModel> response) {
                    try {
                        Log.e("Plan Response", response.message());
                        // Only HTTP 200 counts as success; any other code, including other 2xx
                        // codes, goes to the error branch.
                        if (response.code() == 200) {
                            Log.e("Payment Response ", response.body().toString());
                            paymentUrlModel = response.body();
                            paymentUrl = paymentUrlModel.getPaymentURL();
                            // A 200 response with a null or empty URL is treated as an error
                            // rather than opening the web view.
                            if (!TextUtils.isEmpty(paymentUrl)) {
                                openPaymentWebView(paymentUrl);
                            } else {
                                hideProgressDialog();
                                DialogUtils.showErrorFromResponse(EPFO_InsuranceMemberDetailsActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onDialogAction(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            Log.e("Plan Response", "plan ewspone ");
                            hideProgressDialog();
                            DialogUtils.showErrorFromResponse(EPFO_InsuranceMemberDetailsActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        hideProgressDialog();
                        e.printStackTrace();
                        AppUtils.showErrorDialog(EPFO_InsuranceMemberDetailsActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<EPFOInsurancePaymentUrlModel> call, Throwable t) {
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "fail", Toast.LENGTH_LONG).show();
                    Log.e("Plan Response", "plan");
                    AppUtils.showErrorDialog(EPFO_InsuranceMemberDetailsActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            finish();
                        }
                    });

                }
            });
        } else {
            hideProgressDialog();
            DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Order matters: the extras are read before bindViews because it uses the prices, and the
     * declaration boxes are added after bindViews because they need declarationLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.epfo_insurance_member_details);
        setTitle(getString(R.string.title_insurance_member_details));

        backArrow = findViewById(R.id.backArrowMemberScreen);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);


        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);


        productId = getIntent().getExtras().getString("productId", "");
        planId = getIntent().getExtras().getString("planId", "");
        planName = getIntent().getExtras().getString("planName", "");
        premium = getIntent().getDoubleExtra("perimimum", 0.0);
        total = getIntent().getDoubleExtra("total", 0.0);
        igst = getIntent().getDoubleExtra("IGST", 0.0);
        convenienceCharge = getIntent().getDoubleExtra("ConvenienceCharge", 0.0);

        // The error dialog does not stop setup; the rest of onCreate still runs, and the screen
        // closes only when the dialog's button is pressed.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(planId) || premium == 0.0) {
            AppUtils.showErrorDialog(EPFO_InsuranceMemberDetailsActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    finish();
                }
            });
        }
        bindViews();


        // A null or empty list shows an error dialog that closes the screen, and no boxes are
        // added.
        if (declarations != null && !declarations.isEmpty()) {
            addDeclarationCheckBoxes();
        } else {
            AppUtils.showErrorDialog(EPFO_InsuranceMemberDetailsActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    finish();
                }
            });
        }


    }

    /**
     * Hiding is skipped once the activity is finishing and is a no-op when the dialog is not
     * showing, so repeated calls from several paths do no harm.
     */
    private void hideProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Showing is skipped when the activity is finishing or the dialog is already visible.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

}
