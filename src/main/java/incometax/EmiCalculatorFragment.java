/*
 * Collects a loan amount, interest rate, tenure, processing fee and a start month and year, checks
 * them, and computes an EMI through EmiCalculator when the calculate view is tapped. onCreateView
 * inflates the layout, wires the click listeners through initViews, attaches number-formatting
 * watchers and fills the month and year spinners; onClick then branches on the tapped view's id.
 * Two string fields, tenureUnit and feeUnit, hold the state that the toggle taps set and that
 * validation and calculation read. A successful calculation stores an EMIModel, shows the EMI in a
 * dialog that cannot be cancelled, and can pass the model on to EMICalculatorDetailActivity.
 */
package incometax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.EMICalculatorDetailActivity;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EMIModel;

import app.util.AppUtils;
import app.util.EmiCalculator;
import app.ui.NumberFormatTextWatcher;
import constants.Constants;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements View.OnClickListener itself, so a single onClick handles the calculate view and all
 * four unit toggles registered in initViews.
 */
public class EmiCalculatorFragment extends Fragment implements View.OnClickListener {


    private Fragment parentFragment;
    private FragmentActivity fragmentActivity;
    private View rootView;

    private TextInputEditText etEMICalculateAmount;
    private TextInputLayout txtInputEMICalculateAmount;

    private TextInputEditText etEMICalculateInterest;
    private TextInputLayout txtInputEMICalculateInterest;

    private TextInputEditText etEMICalculateTenure;
    private TextInputLayout txtInputEMICalculateTenure;
    private TextView tvEMICalculateTenureToggleMonths;
    private TextView tvEMICalculateTenureToggleYears;
    /**
     * Set only by the tenure toggles and compared case-insensitively with "Months" and "Years". It
     * decides whether tenure is multiplied by 12 before calculating and whether the 50-unit cap
     * applies.
     */
    private String tenureUnit = "Months";

    private TextInputEditText etEMICalculateProcessingFee;
    private TextInputLayout txtInputEMICalculateProcessingFee;
    private TextView tvEMICalculateProcessingFeeToggleRupees;
    private TextView tvEMICalculateProcessingFeeTogglePercentage;
    /**
     * Set only by the fee toggles to "Rupees" or "Percentage". It selects both the fee validation
     * rule and whether the fee is converted from a percentage of the principal.
     */
    private String feeUnit = "Rupees";

    private TextView tvEMICalculateLoanStartText;
    private AppCompatSpinner spnEMICalculateLoanStartsFromMonth;
    private AppCompatSpinner spnEMICalculateLoanStartsFromYear;

    private CustomTextView ctvEMILoanDetails;

    private Calendar calendar;
    /**
     * Shared by parsing the amount and fee inputs and formatting the EMI result. With several
     * grouping separators, Java's DecimalFormat uses only the last interval, so this pattern
     * groups by three, and it shows no fraction digits.
     */
    private DecimalFormat decimalFormat;
    /**
     * Replaced on each successful calculation; the dialog's detail listener reads this field when
     * tapped, so it sends the most recent model.
     */
    private EMIModel emiModel;

    /**
     * Assigned before the dialog is shown, so both dialog listeners can dismiss it through this
     * field.
     */
    private AlertDialog emiResultDialog;

    /**
     * Held in a field so the fee toggles can remove and re-add this exact instance; the amount
     * field's watcher is anonymous and stays attached for the fragment's life.
     */
    private NumberFormatTextWatcher numberFormatTextWatcher;

    /**
     * Must run before anything in onCreateView touches the views, since every widget field is null
     * until it is looked up here.
     */
    private void initViews(View view) {

        etEMICalculateAmount = view.findViewById(R.id.etEMICalculateAmount);
        txtInputEMICalculateAmount = view.findViewById(R.id.txtInputEMICalculateAmount);

        etEMICalculateInterest = view.findViewById(R.id.etEMICalculateInterest);
        txtInputEMICalculateInterest = view.findViewById(R.id.txtInputEMICalculateInterest);

        etEMICalculateTenure = view.findViewById(R.id.etEMICalculateTenure);
        txtInputEMICalculateTenure = view.findViewById(R.id.txtInputEMICalculateTenure);

        tvEMICalculateTenureToggleMonths = view.findViewById(R.id.tvEMICalculateTenureToggleMonths);
        tvEMICalculateTenureToggleMonths.setOnClickListener(this);

        tvEMICalculateTenureToggleYears = view.findViewById(R.id.tvEMICalculateTenureToggleYears);
        tvEMICalculateTenureToggleYears.setOnClickListener(this);

        etEMICalculateProcessingFee = view.findViewById(R.id.etEMICalculateProcessingFee);
        txtInputEMICalculateProcessingFee = view.findViewById(R.id.txtInputEMICalculateProcessingFee);

        tvEMICalculateProcessingFeeToggleRupees = view.findViewById(R.id.tvEMICalculateProcessingFeeToggleRupees);
        tvEMICalculateProcessingFeeToggleRupees.setOnClickListener(this);

        tvEMICalculateProcessingFeeTogglePercentage = view.findViewById(R.id.tvEMICalculateProcessingFeeTogglePercentage);
        tvEMICalculateProcessingFeeTogglePercentage.setOnClickListener(this);

        tvEMICalculateLoanStartText = view.findViewById(R.id.tvEMICalculateLoanStartText);
        spnEMICalculateLoanStartsFromMonth = view.findViewById(R.id.spnEMICalculateLoanStartsFromMonth);
        spnEMICalculateLoanStartsFromYear = view.findViewById(R.id.spnEMICalculateLoanStartsFromYear);

        ctvEMILoanDetails = view.findViewById(R.id.ctvEMILoanDetails);
        ctvEMILoanDetails.setOnClickListener(this);
    }

    public EmiCalculatorFragment() {

    }

    public static EmiCalculatorFragment newInstance() {
        EmiCalculatorFragment fragment = new EmiCalculatorFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // fragmentActivity, set in onAttach, is already available here because attachment happens
        // before view creation; the adapters below depend on it.
        rootView = inflater.inflate(R.layout.fragment_emicalculate_emi, container, false);

        initViews(rootView);

        calendar = Calendar.getInstance();
        decimalFormat = new DecimalFormat("#,##,##,##,###");


        numberFormatTextWatcher = new NumberFormatTextWatcher(etEMICalculateProcessingFee);

        etEMICalculateAmount.addTextChangedListener(new NumberFormatTextWatcher(etEMICalculateAmount));
        etEMICalculateProcessingFee.addTextChangedListener(numberFormatTextWatcher);


        List<String> yearList = new ArrayList<>();
        // Offers the years 2000 through 2099. If the current year falls outside that range,
        // getPosition returns -1 for the preselection below.
        for (int i = 2000; i < 2100; i++) {
            yearList.add(String.valueOf(i));
        }

        List<String> monthList = new ArrayList<>();
        // Index 0 of Constants.MONTH_NAMES is skipped, so spinner position p shows MONTH_NAMES[p +
        // 1]. That position is read as a zero-based Calendar month both when preselecting and when
        // calculating.
        for (int i = 1; i < Constants.MONTH_NAMES.length; i++) {
            String month = Constants.MONTH_NAMES[i];
            monthList.add(month);
        }

        ArrayAdapter<String> monthArrayAdapter = new ArrayAdapter<>(fragmentActivity, android.R.layout.simple_spinner_dropdown_item, monthList);
        spnEMICalculateLoanStartsFromMonth.setAdapter(monthArrayAdapter);
        // Calendar.MONTH is zero-based, so the current month's index is used directly as the
        // spinner position.
        spnEMICalculateLoanStartsFromMonth.setSelection(calendar.get(Calendar.MONTH));

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(fragmentActivity, android.R.layout.simple_spinner_dropdown_item, yearList);
        spnEMICalculateLoanStartsFromYear.setAdapter(yearAdapter);
        spnEMICalculateLoanStartsFromYear.setSelection(yearAdapter.getPosition(String.valueOf(calendar.get(Calendar.YEAR))));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Validation of amount, interest and tenure only raises isErrorDetected, so all three
        // fields can show their errors together. A fee problem instead returns at once, and an
        // empty fee stops the calculation even when the other fields are valid.
        if (view.getId() == R.id.ctvEMILoanDetails) {
            // Any exception thrown inside, such as a NumberFormatException from Integer.parseInt
            // on the tenure text, falls to the outer catch. It is printed there and no dialog is
            // shown.
            try {
                AppUtils.hideKeyboard(fragmentActivity, view);
                boolean isErrorDetected = false;
                if (etEMICalculateAmount.getText() == null) {
                    txtInputEMICalculateAmount.setErrorEnabled(true);
                    txtInputEMICalculateAmount.setError(getString(R.string.enter_amount));
                    isErrorDetected = true;
                } else if (etEMICalculateAmount.getText().toString().length() == 0) {
                    txtInputEMICalculateAmount.setErrorEnabled(true);
                    txtInputEMICalculateAmount.setError(getString(R.string.enter_amount));
                    isErrorDetected = true;
                } else {
                    txtInputEMICalculateAmount.setErrorEnabled(false);
                }

                if (etEMICalculateInterest.getText() == null) {
                    txtInputEMICalculateInterest.setErrorEnabled(true);
                    txtInputEMICalculateInterest.setError(getString(R.string.enter_interest));
                    isErrorDetected = true;
                } else if (etEMICalculateInterest.getText().toString().length() == 0) {
                    txtInputEMICalculateInterest.setErrorEnabled(true);
                    txtInputEMICalculateInterest.setError(getString(R.string.enter_interest));
                    isErrorDetected = true;
                } else if (AppUtils.parseAmount(etEMICalculateInterest.getText().toString()) > 50
                        || AppUtils.parseAmount(etEMICalculateInterest.getText().toString()) <= 0) {
                    txtInputEMICalculateInterest.setErrorEnabled(true);
                    txtInputEMICalculateInterest.setError(getString(R.string.interest_between_0_to_50));
                    isErrorDetected = true;
                } else {
                    txtInputEMICalculateInterest.setErrorEnabled(false);
                }

                if (etEMICalculateTenure.getText() == null) {
                    txtInputEMICalculateTenure.setErrorEnabled(true);
                    txtInputEMICalculateTenure.setError(getString(R.string.enter_tenure));
                    isErrorDetected = true;
                } else if (etEMICalculateTenure.getText().toString().length() == 0) {
                    txtInputEMICalculateTenure.setErrorEnabled(true);
                    txtInputEMICalculateTenure.setError(getString(R.string.enter_tenure));
                    isErrorDetected = true;
                } else if (Integer.parseInt(etEMICalculateTenure.getText().toString()) <= 0) {
                    txtInputEMICalculateTenure.setErrorEnabled(true);
                    txtInputEMICalculateTenure.setError(getString(R.string.enter_tenure_greater_than_0));
                    isErrorDetected = true;
                } else if (Integer.parseInt(etEMICalculateTenure.getText().toString()) > 50 && tenureUnit.equalsIgnoreCase("Years")) {
                    txtInputEMICalculateTenure.setErrorEnabled(true);
                    txtInputEMICalculateTenure.setError(getString(R.string.tenure_in_years_cannot_be_greater_than_50));
                    isErrorDetected = true;
                } else {
                    txtInputEMICalculateTenure.setErrorEnabled(false);
                }

                if (etEMICalculateProcessingFee.getText() == null) {
                    txtInputEMICalculateProcessingFee.setErrorEnabled(true);
                    txtInputEMICalculateProcessingFee.setError(getString(R.string.enter_processing_fee));
                    return;
                } else if (etEMICalculateProcessingFee.getText().toString().length() == 0) {
                    txtInputEMICalculateProcessingFee.setErrorEnabled(true);
                    txtInputEMICalculateProcessingFee.setError(getString(R.string.enter_processing_fee));
                    return;
                } else {
                    // In percentage mode the fee may not exceed 40. In rupees mode it may not
                    // exceed the loan amount, and that comparison is skipped when the amount is
                    // empty because the amount error is already set.
                    if (feeUnit.equalsIgnoreCase("Percentage")) {
                        txtInputEMICalculateProcessingFee.setErrorEnabled(false);
                        if (decimalFormat.parse(etEMICalculateProcessingFee.getText().toString()).doubleValue() > 40) {
                            txtInputEMICalculateProcessingFee.setErrorEnabled(true);
                            txtInputEMICalculateProcessingFee.setError(getString(R.string.processing_fee_cannot_be_greater_than_40_per));
                            return;
                        }
                    } else if (feeUnit.equalsIgnoreCase("Rupees")) {
                        txtInputEMICalculateProcessingFee.setErrorEnabled(false);
                        if (!TextUtils.isEmpty(etEMICalculateAmount.getText().toString())) {
                            if (decimalFormat.parse(etEMICalculateProcessingFee.getText().toString()).doubleValue()
                                    > decimalFormat.parse(etEMICalculateAmount.getText().toString()).doubleValue()) {
                                txtInputEMICalculateProcessingFee.setErrorEnabled(true);
                                txtInputEMICalculateProcessingFee.setError(getString(R.string.processing_fee_cannot_be_greater_than_amount));
                                return;
                            }
                        }
                    } else {
                        txtInputEMICalculateProcessingFee.setErrorEnabled(false);
                    }

                    if (!isErrorDetected) {
                        // clear() discards the current date and time, so the calendar carries only
                        // the chosen month and year, with the day defaulting to the first. Setting
                        // MONTH from the spinner position relies on the position-to-month mapping
                        // described where the month list is built.
                        calendar.clear();
                        calendar.set(Calendar.MONTH, spnEMICalculateLoanStartsFromMonth.getSelectedItemPosition());
                        calendar.set(Calendar.YEAR, Integer.parseInt(spnEMICalculateLoanStartsFromYear.getSelectedItem().toString()));

                        double rate = AppUtils.parseAmount(etEMICalculateInterest.getText().toString());
                        double tenure = AppUtils.parseAmount(etEMICalculateTenure.getText().toString());
                        double principal = 0, processingFee = 0;

                        try {
                            // The percentage fee is converted to an amount of the principal. For
                            // example, a principal of 500,000 with a fee of 2 gives 2 * 500000 /
                            // 100 = 10,000.
                            principal = decimalFormat.parse(AppUtils.sanitizeNumber(etEMICalculateAmount.getText().toString())).doubleValue();
                            if (feeUnit.equalsIgnoreCase("Percentage")) {
                                processingFee = decimalFormat.parse(etEMICalculateProcessingFee.getText().toString()).doubleValue() * principal / 100;
                            } else {
                                processingFee = decimalFormat.parse(etEMICalculateProcessingFee.getText().toString()).doubleValue();
                            }
                        } catch (ParseException e) {
                            // If DecimalFormat cannot parse the text, both values come from
                            // AppUtils.parseAmount on sanitized text instead. In this path the fee
                            // is used as entered and no percentage conversion is applied.
                            principal = AppUtils.parseAmount(AppUtils.sanitizeNumber(etEMICalculateAmount.getText().toString()));
                            processingFee = AppUtils.parseAmount(AppUtils.sanitizeNumber(etEMICalculateProcessingFee.getText().toString()));
                            e.printStackTrace();
                        }

                        // EmiCalculator always receives the tenure in months. For example, 5 years
                        // becomes 60.
                        if (tenureUnit.equalsIgnoreCase("Years")) {
                            tenure *= 12;
                        }

                        emiModel = EmiCalculator.calculateEmiModel(principal, rate, tenure, processingFee, calendar);
                        // The stored start label is the month spinner's text, a hyphen, and the
                        // year spinner's text.
                        String startsFrom = spnEMICalculateLoanStartsFromMonth.getSelectedItem().toString() + "-" + spnEMICalculateLoanStartsFromYear.getSelectedItem().toString();
                        emiModel.setLoanStartFrom(startsFrom);

                        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                        View dialogView = getLayoutInflater().inflate(R.layout.popup_emi_result, null);
                        ImageView emiClose = dialogView.findViewById(R.id.ivEMIResultClose);
                        TextView emiAmount = dialogView.findViewById(R.id.tvEMIResultEMIAmount);
                        CustomTextView viewDetail = dialogView.findViewById(R.id.ctvViewEMIResultDetail);

                        // Formatting with the integer-only pattern rounds the EMI to a whole
                        // number before it is shown with the rupee sign.
                        emiAmount.setText("₹ " + decimalFormat.format(emiModel.getEmi()));

                        emiClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                emiResultDialog.dismiss();
                            }
                        });

                        viewDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(fragmentActivity, EMICalculatorDetailActivity.class);
                                intent.putExtra("emiDetail", emiModel);
                                startActivity(intent);
                                // Marks the host activity's result as OK, then closes the dialog
                                // once the detail screen has been launched.
                                fragmentActivity.setResult(Activity.RESULT_OK);
                                emiResultDialog.dismiss();
                            }
                        });

                        // Because the dialog cannot be cancelled, back presses and outside taps do
                        // not close it; only the close icon or the detail link dismisses it.
                        builder.setView(dialogView).setCancelable(false);
                        emiResultDialog = builder.create();
                        emiResultDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.tvEMICalculateTenureToggleMonths) {
            // Convert only when the tenure is currently in years
            boolean wasYears = tenureUnit.equalsIgnoreCase("Years");
            // The selected unit is shown in bold black and the other unit in normal grey; the fee
            // toggles use the same convention.
            tvEMICalculateTenureToggleMonths.setTextColor(getResources().getColor(R.color.black));
            tvEMICalculateTenureToggleMonths.setTypeface(null, Typeface.BOLD);
            tvEMICalculateTenureToggleYears.setTextColor(getResources().getColor(R.color.md_grey_700));
            tvEMICalculateTenureToggleYears.setTypeface(null, Typeface.NORMAL);
            tenureUnit = "Months";
            if (wasYears && etEMICalculateTenure.getText() != null) {
                if (!TextUtils.isEmpty(etEMICalculateTenure.getText().toString())) {
                    // Years become months by multiplying by 12, so 2 becomes 24. The wasYears
                    // guard keeps a second tap on Months from turning 24 into 288.
                    int months = Math.round(Integer.parseInt(etEMICalculateTenure.getText().toString()));
                    months *= 12;
                    etEMICalculateTenure.setText(String.valueOf(months));
                }
            }
        } else if (view.getId() == R.id.tvEMICalculateTenureToggleYears) {
            // Convert only when the tenure is currently in months
            boolean wasMonths = tenureUnit.equalsIgnoreCase("Months");
            tvEMICalculateTenureToggleYears.setTextColor(getResources().getColor(R.color.black));
            tvEMICalculateTenureToggleYears.setTypeface(null, Typeface.BOLD);
            tvEMICalculateTenureToggleMonths.setTextColor(getResources().getColor(R.color.md_grey_700));
            tvEMICalculateTenureToggleMonths.setTypeface(null, Typeface.NORMAL);
            tenureUnit = "Years";

            if (wasMonths && etEMICalculateTenure.getText() != null) {
                if (!TextUtils.isEmpty(etEMICalculateTenure.getText().toString())) {
                    // Months become years divided by 12, rounded to the nearest whole year. 24
                    // months gives 2; 18 gives 1.5, so 2; 6 gives 0.5, so 1. Switching back
                    // multiplies by 12, so 18 months returns as 24.
                    int years = (int) Math.round(Integer.parseInt(etEMICalculateTenure.getText().toString()) / 12d);
                    etEMICalculateTenure.setText(String.valueOf(years));
                }
            }

        } else if (view.getId() == R.id.tvEMICalculateProcessingFeeToggleRupees) {
            tvEMICalculateProcessingFeeToggleRupees.setTextColor(getResources().getColor(R.color.black));
            tvEMICalculateProcessingFeeToggleRupees.setTypeface(null, Typeface.BOLD);
            tvEMICalculateProcessingFeeTogglePercentage.setTextColor(getResources().getColor(R.color.md_grey_700));
            tvEMICalculateProcessingFeeTogglePercentage.setTypeface(null, Typeface.NORMAL);
            // The field is cleared because a value typed in the other unit would mean something
            // different in rupees.
            etEMICalculateProcessingFee.setText("");
            // Removing before adding keeps the shared watcher attached exactly once, even when
            // Rupees is tapped while already selected.
            etEMICalculateProcessingFee.removeTextChangedListener(numberFormatTextWatcher);
            etEMICalculateProcessingFee.addTextChangedListener(numberFormatTextWatcher);
            etEMICalculateProcessingFee.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] FilterArray = new InputFilter[1];
            // Rupee amounts are limited to 11 characters, which includes any grouping separators
            // the watcher inserts.
            FilterArray[0] = new InputFilter.LengthFilter(11);
            etEMICalculateProcessingFee.setFilters(FilterArray);
            feeUnit = "Rupees";
        } else if (view.getId() == R.id.tvEMICalculateProcessingFeeTogglePercentage) {
            tvEMICalculateProcessingFeeTogglePercentage.setTextColor(getResources().getColor(R.color.black));
            tvEMICalculateProcessingFeeTogglePercentage.setTypeface(null, Typeface.BOLD);
            tvEMICalculateProcessingFeeToggleRupees.setTextColor(getResources().getColor(R.color.md_grey_700));
            tvEMICalculateProcessingFeeToggleRupees.setTypeface(null, Typeface.NORMAL);
            etEMICalculateProcessingFee.setText("");
            // The formatting watcher is taken off in percentage mode, so decimal input such as 2.5
            // is not regrouped.
            etEMICalculateProcessingFee.removeTextChangedListener(numberFormatTextWatcher);
            etEMICalculateProcessingFee.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            InputFilter[] FilterArray = new InputFilter[1];
            // Five characters are enough for values such as 12.75, and the validation in onClick
            // separately caps the value at 40.
            FilterArray[0] = new InputFilter.LengthFilter(5);
            etEMICalculateProcessingFee.setFilters(FilterArray);
            feeUnit = "Percentage";
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to FragmentActivity, so this fragment may only be attached to one. The
        // reference is used for spinner adapters, the dialog builder, keyboard hiding, the detail
        // Intent and setResult.
        fragmentActivity = (FragmentActivity) context;
        parentFragment = getParentFragment();
    }
}
