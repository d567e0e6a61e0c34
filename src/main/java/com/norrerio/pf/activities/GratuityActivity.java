/*
 * Computes a gratuity estimate from the last monthly basic plus DA salary and from joining and
 * leaving dates typed as dd/MM/yyyy. Clicks on the calculate and clear views both go to onClick.
 * On calculate, it validates the three fields, parses both dates with the shared dateFormat, takes
 * completed years from AppUtils.getDateDifference and writes the total, expected and taxable
 * amounts into the result views. initViews must run before any click, because it binds the views,
 * creates dateFormat and attaches the date watchers whose error state onClick reads. A parse or
 * number failure is caught and only printed, so whatever result was on screen stays there.
 */
package com.norrerio.pf.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;

import app.ui.DateTextWatcher;
import app.ui.LocaleBaseActivity;
import app.ui.NumberFormatTextWatcher;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GratuityActivity extends LocaleBaseActivity implements View.OnClickListener {

    private TextInputEditText lastSalaryInput,joiningDateInput,leaveDateInput;
    private  TextInputLayout lastSalaryLayout,joiningDateLayout,leaveDateLayout;
    private AppCompatTextView expectedAmountDisplay,totalGratuityDisplay,taxableGratuityDisplay;
    private CustomTextView calculateButton,clearButton;
    private LinearLayout resultLayout;
    /**
     * Each watcher is stored in a field as well as attached to its input, so onClick can ask it
     * whether it already shows a date error.
     */
    private DateTextWatcher joiningDateWatcher,leaveDateWatcher;
    private SharedPreferences preferences;
    /**
     * Created in initViews with the pattern dd/MM/yyyy in the en-IN locale; both date strings must
     * fit it, or parse throws and the calculation ends in the catch.
     */
    private  SimpleDateFormat dateFormat;


@Override
public void onBackPressed() {
    // Reports RESULT_OK to the calling activity before the normal back handling closes this
    // screen.
    setResult(RESULT_OK);
    super.onBackPressed();
}
@Override
public void onClick(final View view) {
    if (view.getId() == R.id.ctvCalculate) {
        try {
            AppUtils.hideKeyboard(this, view);
            // Failures are collected across all three fields, so every invalid field gets its
            // error in one pass instead of the check stopping at the first.
            boolean showError = false;

            if (TextUtils.isEmpty(lastSalaryInput.getText().toString())) {
                lastSalaryLayout.setErrorEnabled(true);
                lastSalaryLayout.setError(getString(R.string.enter_last_basic_da));
                lastSalaryInput.requestFocus();
                showError = true;
            } else {
                lastSalaryInput.clearFocus();
                lastSalaryLayout.setErrorEnabled(false);
            }



            // If the watcher already flags a bad date, its own error stays on the layout and only
            // showError is set; otherwise an empty field gets the generic valid-date error.
            if (!joiningDateWatcher.isErrorShown()) {
                if (!TextUtils.isEmpty(joiningDateInput.getText().toString())) {
                    joiningDateLayout.setErrorEnabled(false);
                } else {
                    joiningDateLayout.setErrorEnabled(true);
                    joiningDateLayout.setError(getString(R.string.enter_valid_date));
                    showError = true;
                }
            } else {
                showError = true;
            }
            if (!leaveDateWatcher.isErrorShown()) {
                if (!TextUtils.isEmpty(leaveDateInput.getText().toString())) {
                    leaveDateLayout.setErrorEnabled(false);
                } else {
                    leaveDateLayout.setErrorEnabled(true);
                    leaveDateLayout.setError(getString(R.string.enter_valid_date));
                    showError = true;
                }
            } else {
                showError = true;
            }

            if (showError) {
                return;
            }


            // Both fields are known to be non-empty here; text that does not fit dd/MM/yyyy throws
            // ParseException, which the catch at the end handles.
            Date joiningDate = dateFormat.parse(joiningDateInput.getText().toString());
            Date leaveDate = dateFormat.parse(leaveDateInput.getText().toString());

            // Joining must be strictly earlier than leaving: a later joining date puts the error
            // on the joining field, and equal dates put it on the leaving field.
            if (joiningDate.after(leaveDate)) {
                joiningDateLayout.setErrorEnabled(true);
                joiningDateLayout.setError(getString(R.string.date_of_joining_should_not_be_grater_than_leaving_date));
                joiningDateInput.requestFocus();
                return;
            }
            if (joiningDate.compareTo(leaveDate) == 0) {
                leaveDateLayout.setErrorEnabled(true);
                leaveDateLayout.setError(getString(R.string.date_of_joining_and_leaving_date_not_be_same));
                leaveDateInput.requestFocus();
                return;
            }
            if (showError) {
                return;
            }

            // The map is read by the keys Year, Month and Days. Fewer than five whole years shows
            // a toast and hides any earlier result.
            HashMap<String, Integer> dateDiff = AppUtils.getDateDifference(joiningDate, leaveDate);
            int years = dateDiff.get("Year");

            if (years < 5) {
                Toast.makeText(this, getString(R.string.gratuity_amount_payable_after_5_years), Toast.LENGTH_SHORT).show();
                resultLayout.setVisibility(View.GONE);
                return;
            }

            resultLayout.setVisibility(View.VISIBLE);


            // Service of more than six months counts as a full year
            int finalYear;
            // Exactly six months rounds up only with at least one extra day. For example, 7 years
            // 6 months 0 days stays 7, 7 years 6 months 3 days becomes 8, and 7 years 8 months
            // becomes 8.
            int month = dateDiff.get("Month");
            if (month == 6) {
                int days = dateDiff.get("Days");
                if (days >= 1) {
                    finalYear = years + 1;
                } else {
                    finalYear = years;
                }
            } else if (month > 6) {
                finalYear = years + 1;
            } else {
                finalYear = years;
            }



            // Commas in the field are removed before parsing, so grouping shown in the input does
            // not reach Long.parseLong; a non-numeric or out-of-range value throws and ends in the
            // catch.
            long basic_da = Long.parseLong(lastSalaryInput.getText().toString().replaceAll(",", ""));


            // 15 days' wages per year of service, based on a 26-day month
            Long totalAmount = Math.round(((basic_da * 15.00) / 26.00) * finalYear);

            // Example: basic_da 26000 over 10 counted years gives 26000 × 15 / 26 = 15000 per
            // year, so totalAmount is 150000. The pattern prints two decimal places and groups
            // digits by the interval after its last separator, which is three.
            DecimalFormat formatter = new DecimalFormat("#,##,##,##,###.00");
            String amountString = formatter.format(totalAmount);

            totalGratuityDisplay.setText("₹".concat(" ").concat(amountString));


            // Only the part above 2,000,000 is shown as taxable
            if (totalAmount >= 2000000) {
                // Example: a total of 2300000 shows 2000000 as the expected amount and 300000 as
                // taxable. A total below the limit is shown whole as expected, with taxable 0.00.
                Float expectAmount = 2000000f;
                Float extraAmount = totalAmount - expectAmount;
                taxableGratuityDisplay.setText("₹".concat(" ").concat(formatter.format(extraAmount)));
                expectedAmountDisplay.setText("₹".concat(" ").concat(formatter.format(expectAmount)));
            } else {
                expectedAmountDisplay.setText("₹".concat(" ").concat(formatter.format(totalAmount)));
                taxableGratuityDisplay.setText("₹".concat(" ").concat("0.00"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    else if (view.getId() == R.id.ctvClearData) {
        try {
            // Clear empties all three fields, removes their errors and hides the result; the
            // emptied text also passes through the attached watchers.
            lastSalaryInput.setText("");
            lastSalaryLayout.setErrorEnabled(false);

            joiningDateInput.setText("");
            joiningDateLayout.setErrorEnabled(false);

            leaveDateInput.setText("");
            leaveDateLayout.setErrorEnabled(false);

            resultLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

@Override
protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_gratuity);

    initViews();

    AnalyticsTracker.trackActivityEvent("GratuityActivity");

    preferences= getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        finish();
    }
    return super.onOptionsItemSelected(item);
}

private void initViews() {


    lastSalaryInput = findViewById(R.id.etLastSalary);
    lastSalaryLayout = findViewById(R.id.txtLastSalary);

    joiningDateInput = findViewById(R.id.etJoningDate);
    joiningDateLayout = findViewById(R.id.txtJoiningDate);

    leaveDateInput = findViewById(R.id.etLeaveDate);
    leaveDateLayout = findViewById(R.id.txtLeaveDate);

    calculateButton = findViewById(R.id.ctvCalculate);
    calculateButton.setOnClickListener(this);

    clearButton = findViewById(R.id.ctvClearData);
    clearButton.setOnClickListener(this);

    totalGratuityDisplay = findViewById(R.id.txtTotGratuityDisplay);
    expectedAmountDisplay = findViewById(R.id.txtExpectAmountDisplay);
    taxableGratuityDisplay = findViewById(R.id.txtTexableGratuityDisplay);
    resultLayout = findViewById(R.id.llGratuityResult);

    // dateFormat has to exist before the first calculate click, since onClick parses with it
    // directly.
    dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("en", "IN"));

    // onClick strips commas from this field's text before parsing, so any grouping this watcher
    // shows does not break the number.
    lastSalaryInput.addTextChangedListener(new NumberFormatTextWatcher(lastSalaryInput));
    joiningDateWatcher = new DateTextWatcher(this, joiningDateInput, joiningDateLayout, true);
    leaveDateWatcher = new DateTextWatcher(this, leaveDateInput, leaveDateLayout, true);
    joiningDateInput.addTextChangedListener(joiningDateWatcher);
    leaveDateInput.addTextChangedListener(leaveDateWatcher);
}
}
