/*
 * Collects a referral form for an HR contact, checks it field by field, and posts it through
 * HrLeadApi with this activity as the Retrofit callback. onCreate binds the views, prepares a
 * progress dialog that cannot be cancelled, and fills both spinners from string arrays. onClick
 * then validates the fields in a fixed order and stops at the first bad one; if all pass, it
 * builds a ReferHRLeadRequestModel and sends it. Any server response or network failure closes the
 * screen.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.LocaleBaseActivity;
import app.util.AppUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.api.HrLeadApi;
import com.norrerio.pf.models.ReferHRLeadRequestModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves as the submit button's click listener and as the Retrofit Callback<String>
 * for the lead request, so it handles the whole submit round trip.
 */
public class ReferFactoHRActivity extends LocaleBaseActivity implements View.OnClickListener, Callback<String>
{
    private TextInputEditText referYourNameInput;
    private TextInputLayout referYourNameLayout;
    private TextInputEditText hrNameInput;
    private TextInputLayout hrNameLayout;
    private TextInputEditText hrEmailInput;
    private TextInputLayout hrEmailLayout;
    private TextInputEditText hrContactInput;
    private TextInputLayout hrContactLayout;
    private TextInputEditText companyNameInput;
    private TextInputLayout companyNameLayout;
    private Spinner designationSpinner;
    private Spinner employeeCountSpinner;
    private Button submitButton;

    private CoordinatorLayout coordinatorLayout;
    /**
     * Created in onCreate. onClick calls show on it, so it must exist before the first tap.
     */
    private ProgressDialog progressDialog;

    /**
     * Only the submit button gets a listener. Each TextInputLayout is kept beside its edit text
     * because the errors are set on the layout, not on the text field.
     */
    private void bindViews()
    {
        referYourNameInput = findViewById(R.id.etReferYourName);
        referYourNameLayout = findViewById(R.id.txtInputReferYourName);
        hrNameInput = findViewById(R.id.etReferHRName);
        hrNameLayout = findViewById(R.id.txtInputReferHRName);
        hrEmailInput = findViewById(R.id.etReferHREmail);
        hrEmailLayout = findViewById(R.id.txtInputReferHREmail);
        hrContactInput = findViewById(R.id.etReferHRContactNo);
        hrContactLayout = findViewById(R.id.txtInputReferHRContactNo);
        companyNameInput = findViewById(R.id.etReferCompanyName);
        companyNameLayout = findViewById(R.id.txtInputReferCompanyName);
        designationSpinner = findViewById(R.id.spReferDesignation);
        employeeCountSpinner = findViewById(R.id.spReferNoOfEmployee);

        submitButton = findViewById(R.id.btnReferSubmit);
        submitButton.setOnClickListener(this);

        coordinatorLayout = findViewById(R.id.clReferFactoHR);
    }

    @Override
    public void onClick(View v)
    {
        // Validation runs top to bottom and returns at the first failure, so each tap shows at
        // most one new error. Fields that pass have their old errors cleared, but fields after the
        // failing one keep stale errors until they are reached.
        if (v.getId() == R.id.btnReferSubmit)
        {
            String referYourName = referYourNameInput.getText().toString();
            String referHRName = hrNameInput.getText().toString();
            String referHREmail = hrEmailInput.getText().toString();
            String referHRContactNo = hrContactInput.getText().toString();
            String referCompanyName = companyNameInput.getText().toString();
            String referSelectedDesignation = designationSpinner.getSelectedItem().toString();
            String referSelectedNoOfEmployees = employeeCountSpinner.getSelectedItem().toString();

            if (TextUtils.isEmpty(referYourName))
            {
                referYourNameLayout.setErrorEnabled(true);
                referYourNameLayout.setError(getString(R.string.enter_your_name));
                return;
            }
            else
            {
                referYourNameLayout.setErrorEnabled(false);
                referYourNameLayout.setError("");
            }

            if (TextUtils.isEmpty(referHRName))
            {
                hrNameLayout.setErrorEnabled(true);
                hrNameLayout.setError(getString(R.string.enter_your_hr_name));
                return;
            }
            else
            {
                hrNameLayout.setErrorEnabled(false);
                hrNameLayout.setError("");
            }

            // There is no separate empty check here; an empty address is rejected only if
            // AppUtils.isValidEmail rejects it.
            if (!AppUtils.isValidEmail(referHREmail))
            {
                hrEmailLayout.setErrorEnabled(true);
                hrEmailLayout.setError(getString(R.string.enter_valid_hr_email_address));
                return;
            }
            else
            {
                hrEmailLayout.setErrorEnabled(false);
                hrEmailLayout.setError("");
            }

            // Only a minimum length of 10 characters is checked: "98765" fails, while any 10 or
            // more characters pass this test.
            if (TextUtils.isEmpty(referHRContactNo) || referHRContactNo.length() < 10)
            {
                hrContactLayout.setErrorEnabled(true);
                hrContactLayout.setError(getString(R.string.enter_valid_hr_contact_no));
                return;
            }
            else
            {
                hrContactLayout.setErrorEnabled(false);
                hrContactLayout.setError("");
            }

            if (TextUtils.isEmpty(referCompanyName))
            {
                companyNameLayout.setErrorEnabled(true);
                companyNameLayout.setError(getString(R.string.enter_your_company_name));
                return;
            }
            else
            {
                companyNameLayout.setErrorEnabled(false);
                companyNameLayout.setError("");
            }

            // The placeholder is found by literal text, ignoring case, so this works only if the
            // array's placeholder entry has exactly this text.
            if (referSelectedDesignation.equalsIgnoreCase("Select Designation"))
            {
                // The cast holds because the adapter uses simple_spinner_dropdown_item, whose root
                // is a CheckedTextView. The red message replaces the placeholder label until the
                // selection changes.
                TextView errorText = (TextView) designationSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);
                errorText.setText(getString(R.string.select_designation));
                return;
            }

            if (referSelectedNoOfEmployees.equalsIgnoreCase("Select No of Employees"))
            {
                TextView errorText = (TextView) employeeCountSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);
                errorText.setText(getString(R.string.select_no_of_employees));
                return;
            }

            // Shown before the network check. Each branch below either dismisses it or leaves it
            // to onResponse or onFailure.
            progressDialog.show();

            ReferHRLeadRequestModel referHRLeadRequestModel = new ReferHRLeadRequestModel();
            referHRLeadRequestModel.setYourName(referYourName);
            referHRLeadRequestModel.setNameOfHR(referHRName);
            referHRLeadRequestModel.setCompanyName(referCompanyName);
            referHRLeadRequestModel.setCompanyEmail(referHREmail);
            referHRLeadRequestModel.setOwnerContactNo(referHRContactNo);
            referHRLeadRequestModel.setDesgnation(referSelectedDesignation);
            referHRLeadRequestModel.setNoEmployee(referSelectedNoOfEmployees);

            // When offline, the dialog is dismissed and the form stays filled in, so the user can
            // tap again.
            if(AppUtils.isNetworkAvailable(coordinatorLayout)) {
                try
                {
                    // this is passed as both context and callback, so the result arrives in
                    // onResponse or onFailure.
                    HrLeadApi.saveHrLead(this, referHRLeadRequestModel, this);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_refer_facto_hr);

        bindViews();

        setTitle(getString(R.string.refer_factohr_to_your_company));

        // getSupportActionBar is used without a null check, so the theme must provide an action
        // bar. The home arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Not cancelable, so the user cannot leave while the request runs. It is dismissed in
        // onResponse, onFailure, the offline branch or when submission throws.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        // These arrays hold the placeholder entries that onClick compares against.
        String[] designation = getResources().getStringArray(R.array.refer_designation);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, designation);
        designationSpinner.setAdapter(dataAdapter);

        String[] noOfEmployees = getResources().getStringArray(R.array.refer_no_of_employees);
        ArrayAdapter<String> empDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, noOfEmployees);
        employeeCountSpinner.setAdapter(empDataAdapter);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response)
    {
        progressDialog.dismiss();
        // Only HTTP 200 shows the body as a toast, and "" + body turns a null body into the text
        // "null". Any other code closes the screen without a message.
        if (response.code() == 200)
        {
            Toast.makeText(this, "" + response.body(), Toast.LENGTH_SHORT).show();
        }

        // finish runs for every response, so a rejected lead still closes the form and the entered
        // values are gone.
        finish();
    }

    @Override
    public void onFailure(Call<String> call, Throwable t)
    {
        progressDialog.dismiss();
        // A failure is only logged at info level; the form closes without telling the user.
        Log.i("SaveHRLead", "onFailure: Error Sending HR Lead : " + t.getMessage());

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            // After finishing, the item is still passed to super, and super's return value is
            // used.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
