/*
 * Works out how large a loan a given monthly EMI can repay and shows the result in a dialog.
 * onAttach stores the host activity. onCreateView binds the views, attaches the number watchers
 * and fills the start month and year spinners, and onClick then handles every tap. The unit
 * toggles change the tenureUnit and feeUnit strings. The calculate branch reads those strings to
 * turn years into months and to choose how the fee is checked and computed. That branch validates
 * the inputs, asks EmiCalculator for the loan amount and then for a full EMIModel, and its dialog
 * can open EMICalculatorDetailActivity with that model.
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

import constants.Constants;
import app.ui.NumberFormatTextWatcher;
import app.util.AppUtils;
import app.util.EmiCalculator;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.EMICalculatorDetailActivity;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.EMIModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalculateAmountFragment extends Fragment
        implements View.OnClickListener {

    private TextInputEditText emiInput;
    private TextInputLayout emiLayout;

    private TextInputEditText interestInput;
    private TextInputLayout interestLayout;

    private TextInputEditText tenureInput;
    private TextInputLayout tenureLayout;
    private TextView monthsToggle;
    private TextView yearsToggle;

    private TextInputEditText feeInput;
    private TextInputLayout feeLayout;
    private TextView rupeesToggle;
    private TextView percentToggle;

    private TextView loanStartText;

    private AppCompatSpinner startMonthSpinner;
    private AppCompatSpinner startYearSpinner;

    /**
     * Kept as a field because the fee toggles remove and re-add this same instance; the EMI field
     * gets its own watcher that nothing removes.
     */
    private NumberFormatTextWatcher amountWatcher;

    /**
     * Compared with equalsIgnoreCase against "Months" and "Years" and changed only by the tenure
     * toggles; "Years" makes the calculation multiply the typed tenure by 12 and enables the
     * 50-year limit.
     */
    private String tenureUnit = "Months";
    /**
     * Set to "Rupees" or "Percentage" by the fee toggles; it picks both the fee limit that is
     * checked and whether the fee is a fixed amount or a share of the loan.
     */
    private String feeUnit = "Rupees";

    private View rootView;
    private FragmentActivity activity;

    private EMIModel result;
    /**
     * Shared by two steps: onCreateView reads today's month and year from it for the spinner
     * defaults, and the calculate branch later clears it and reuses it as the loan start date.
     */
    private Calendar calendar;
    private DecimalFormat formatter;

    /**
     * Held in a field so the close and detail listeners, which are created before the dialog
     * exists, can dismiss it once it has been built and shown.
     */
    private AlertDialog resultDialog;

    /**
     * Looks up every input and toggle in the inflated layout and makes this fragment the click
     * listener for the four toggles and the detail button, so onClick tells them apart by view id.
     */
    private void bindViews(View view) {

        this.emiInput = view.findViewById(R.id.etCalculateAmountEMI);
        this.emiLayout = view.findViewById(R.id.txtInputCalculateAmountEMI);

        this.interestInput = view.findViewById(R.id.etCalculateAmountInterest);
        this.interestLayout = view.findViewById(R.id.txtInputCalculateAmountInterest);

        this.tenureInput = view.findViewById(R.id.etCalculateAmountTenure);
        this.tenureLayout = view.findViewById(R.id.txtInputCalculateAmountTenure);
        this.monthsToggle = view.findViewById(R.id.tvCalculateAmountTenureToggleMonths);
        this.monthsToggle.setOnClickListener(this);
        this.yearsToggle = view.findViewById(R.id.tvCalculateAmountTenureToggleYears);
        this.yearsToggle.setOnClickListener(this);

        CustomTextView viewDetails = view.findViewById(R.id.ctvAmountLoanDetail);
        viewDetails.setOnClickListener(this);

        this.feeInput = view.findViewById(R.id.etCalculateAmountProcessingFee);
        this.feeLayout = view.findViewById(R.id.txtInputCalculateAmountProcessingFee);
        this.rupeesToggle = view.findViewById(R.id.tvCalculateAmountProcessingFeeToggleRupees);
        this.rupeesToggle.setOnClickListener(this);
        this.percentToggle = view.findViewById(R.id.tvCalculateAmountProcessingFeeTogglePercentage);
        this.percentToggle.setOnClickListener(this);

        this.loanStartText = view.findViewById(R.id.tvCalculateAmountLoanStartText);

        this.startMonthSpinner = view.findViewById(R.id.spnCalculateAmountLoanStartsFromMonth);

        this.startYearSpinner = view.findViewById(R.id.spnCalculateAmountLoanStartsFromYear);

    }

    public static CalculateAmountFragment newInstance() {

        return new CalculateAmountFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.fragment_emicalculate_amount, container, false);
        bindViews(rootView);

        // DecimalFormat groups by the interval after the last comma only, so this pattern prints
        // groups of three with no fraction digits, e.g. 1234567.4 becomes 1,234,567; it also
        // parses such grouped text back into numbers.
        this.formatter = new DecimalFormat("#,##,##,##,###");
        this.calendar = Calendar.getInstance();

        this.amountWatcher = new NumberFormatTextWatcher(feeInput);

        this.emiInput.addTextChangedListener(new NumberFormatTextWatcher(emiInput));

        this.feeInput.addTextChangedListener(this.amountWatcher);

        // Years 2000 through 2099 as strings, so the selected text can go straight to
        // Integer.parseInt in the calculate branch.
        List<String> years = new ArrayList<>();
        for (int i = 2000; i < 2100; i++) {
            years.add(String.valueOf(i));
        }
        // Index 0 of Constants.MONTH_NAMES is skipped, so spinner position p shows MONTH_NAMES[p +
        // 1].
        List<String> months = new ArrayList<>();
        for (int i = 1; i < Constants.MONTH_NAMES.length; i++) {
            months.add(Constants.MONTH_NAMES[i]);
        }

        ArrayAdapter<String> dataAdapter;
        // Uses the activity stored in onAttach, which runs before onCreateView.
        dataAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_dropdown_item, months);
        startMonthSpinner.setAdapter(dataAdapter);
        // Calendar.MONTH is zero-based, so today's month index serves directly as the spinner
        // position, and the calculate branch later writes the position straight back into
        // Calendar.MONTH.
        startMonthSpinner.setSelection(calendar.get(Calendar.MONTH));

        dataAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_dropdown_item, years);
        startYearSpinner.setAdapter(dataAdapter);
        startYearSpinner.setSelection(dataAdapter.getPosition(String.valueOf(calendar.get(Calendar.YEAR))));

        return rootView;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        // All three required fields are checked before any return, so each failing field shows its
        // own error after a single tap, and a field that passes has its old error cleared.
        if(v.getId() == R.id.ctvAmountLoanDetail) {

            try {

                AppUtils.hideKeyboard(this.activity, v);

                boolean error = false;

                if (this.emiInput.getText() == null) {
                    this.emiLayout.setErrorEnabled(true);
                    this.emiLayout.setError(getString(R.string.enter_emi));
                    error = true;
                } else if (this.emiInput.getText().toString().length() == 0) {
                    this.emiLayout.setErrorEnabled(true);
                    this.emiLayout.setError(getString(R.string.enter_emi));
                    error = true;
                } else {
                    this.emiLayout.setErrorEnabled(false);
                }
                if (this.interestInput.getText() == null) {
                    this.interestLayout.setErrorEnabled(true);
                    this.interestLayout.setError(getString(R.string.enter_interest));
                    error = true;
                } else if (this.interestInput.getText().toString().length() == 0) {
                    this.interestLayout.setErrorEnabled(true);
                    this.interestLayout.setError(getString(R.string.enter_interest));
                    error = true;
                } else if (AppUtils.parseAmount(this.interestInput.getText().toString()) > 50 || AppUtils.parseAmount(this.interestInput.getText().toString()) <= 0) {
                    this.interestLayout.setErrorEnabled(true);
                    this.interestLayout.setError(getString(R.string.interest_between_0_to_50));
                    error = true;
                } else {
                    this.interestLayout.setErrorEnabled(false);
                }
                if (this.tenureInput.getText() == null) {
                    this.tenureLayout.setErrorEnabled(true);
                    this.tenureLayout.setError(getString(R.string.enter_tenure));
                    error = true;
                } else if (this.tenureInput.getText().toString().length() == 0) {
                    this.tenureLayout.setErrorEnabled(true);
                    this.tenureLayout.setError(getString(R.string.enter_tenure));
                    error = true;
                } else if (Integer.parseInt(this.tenureInput.getText().toString()) <= 0) {
                    this.tenureLayout.setErrorEnabled(true);
                    this.tenureLayout.setError(getString(R.string.enter_tenure_greater_than_0));
                    error = true;
                } else if (Integer.parseInt(this.tenureInput.getText().toString()) > 50 && this.tenureUnit.equalsIgnoreCase("Years")) {
                    this.tenureLayout.setErrorEnabled(true);
                    this.tenureLayout.setError(getString(R.string.tenure_in_years_cannot_be_greater_than_50));
                    error = true;
                } else {
                    this.tenureLayout.setErrorEnabled(false);
                }

                if(error) {
                    return;
                }

                // The EMI text is passed through sanitizeNumber and then parsed with the same
                // grouping formatter, so comma-grouped input reads as one number.
                double emi = this.formatter.parse(AppUtils.sanitizeNumber(this.emiInput.getText().toString())).doubleValue();

                int tenureMonths = Integer.parseInt(tenureInput.getText().toString());
                if(this.tenureUnit.equalsIgnoreCase("Years")) {
                    // Tenure always reaches the calculator in months, e.g. 5 years becomes 60.
                    tenureMonths = tenureMonths*12;
                }
                double annualInterestRate = AppUtils.parseAmount(this.interestInput.getText().toString());

                // Worked out before the fee check because a rupee fee is compared against this
                // amount.
                double loanAmount = EmiCalculator.calculateLoanAmount(emi, tenureMonths, annualInterestRate);

                // A missing fee shows an error and also ends the flow, because all later steps,
                // including the result dialog, sit in the else branch.
                if (this.feeInput.getText() == null) {
                    this.feeLayout.setErrorEnabled(true);
                    this.feeLayout.setError(getString(R.string.enter_processing_fee));
                } else if (this.feeInput.getText().toString().length() == 0) {
                    this.feeLayout.setErrorEnabled(true);
                    this.feeLayout.setError(getString(R.string.enter_processing_fee));
                } else {

                    if(this.feeUnit.equalsIgnoreCase("Percentage")) {

                        this.feeLayout.setErrorEnabled(false);

                        // A percentage fee above 40 stops here; exactly 40 passes.
                        if (this.formatter.parse(feeInput.getText().toString()).doubleValue() > 40) {
                            this.feeLayout.setErrorEnabled(true);
                            this.feeLayout.setError(getString(R.string.processing_fee_cannot_be_greater_than_40_per));
                            return;
                        }
                    }
                    else if(this.feeUnit.equalsIgnoreCase("Rupees")) {

                        this.feeLayout.setErrorEnabled(false);

                        // A rupee fee larger than the computed loan amount stops here.
                        if (this.formatter.parse(feeInput.getText().toString()).doubleValue() > loanAmount) {
                            this.feeLayout.setErrorEnabled(true);
                            this.feeLayout.setError(getString(R.string.processing_fee_cannot_be_greater_than_amount));
                            return;
                        }
                    }
                    else {
                        this.feeLayout.setErrorEnabled(false);
                    }

                    if(!error) {

                        // clear drops today's date, so only the spinner month and year are set and
                        // the other fields fall back to Calendar defaults such as day 1; the
                        // zero-based spinner position matches Calendar.MONTH.
                        this.calendar.clear();
                        this.calendar.set(Calendar.MONTH, this.startMonthSpinner.getSelectedItemPosition());
                        this.calendar.set(Calendar.YEAR, Integer.parseInt(this.startYearSpinner.getSelectedItem().toString()));

                        double processingFee = 0;

                        try {

                            if (this.feeUnit.equalsIgnoreCase("Percentage")) {
                                // A percentage fee becomes rupees on the loan, e.g. 2 percent of
                                // 500000 gives 10000.
                                processingFee = ((AppUtils.parseAmount(feeInput.getText().toString())) * loanAmount) / 100;
                            } else {
                                processingFee = AppUtils.parseAmount(feeInput.getText().toString());
                            }

                        } catch (Exception e) {
                            // If parsing or the arithmetic throws, the typed value is tried again
                            // as a plain rupee amount; a second throw reaches the outer catch.
                            processingFee = AppUtils.parseAmount(feeInput.getText().toString());
                        }

                        // The model is built from the computed loan amount rather than the typed
                        // EMI, together with the rate, the months, the fee in rupees and the start
                        // calendar.
                        this.result = EmiCalculator.calculateEmiModel(loanAmount, annualInterestRate, tenureMonths, processingFee, calendar);

                        // The two spinner texts are joined by a hyphen and stored on the model for
                        // the detail screen.
                        String loanStartsFrom = startMonthSpinner.getSelectedItem().toString() + "-" + startYearSpinner.getSelectedItem().toString();

                        this.result.setLoanStartFrom(loanStartsFrom);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                        // Inflated with no parent because the dialog attaches the view itself.
                        View dialogView = getLayoutInflater().inflate(R.layout.popup_loanamount_result, null);

                        ImageView close = dialogView.findViewById(R.id.ivLoanAmountResultClose);
                        TextView amount = dialogView.findViewById(R.id.tvLoanAmountResultEMIAmount);
                        CustomTextView viewDetails = dialogView.findViewById(R.id.ctvViewAmountResultDetail);

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // resultDialog is assigned before show is called, so it is set by
                                // the time this icon can be tapped.
                                resultDialog.dismiss();
                            }
                        });

                        // Shows the model's P value after the rupee sign, grouped by the same
                        // formatter.
                        amount.setText("₹".concat(" ").concat(this.formatter.format(this.result.getP())));

                        viewDetails.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent detail = new Intent(activity, EMICalculatorDetailActivity.class);
                                // EMIModel travels as a Serializable extra under the key
                                // emiDetail.
                                detail.putExtra("emiDetail", result);
                                startActivity(detail);
                                // Sets the host activity's result to OK while the detail screen
                                // opens on top of it.
                                activity.setResult(Activity.RESULT_OK);
                                resultDialog.dismiss();
                            }
                        });

                        builder.setView(dialogView)
                                .setCancelable(false);
                        this.resultDialog = builder.create();
                        resultDialog.show();

                    }

                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        else if(v.getId() == R.id.tvCalculateAmountTenureToggleMonths) {
            this.monthsToggle.setTextColor(getResources().getColor(R.color.black));
            this.monthsToggle.setTypeface(null, Typeface.BOLD);
            this.yearsToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            this.yearsToggle.setTypeface(null, Typeface.NORMAL);
            // previousUnit limits the conversion to a real switch, so tapping Months twice does
            // not multiply the value twice.
            String previousUnit = this.tenureUnit;
            this.tenureUnit = "Months";
            // Convert only when the unit actually changes
            if (previousUnit.equalsIgnoreCase("Years") && this.tenureInput.getText() != null) {
                if (!TextUtils.isEmpty(this.tenureInput.getText().toString())) {
                    // Years to months multiplies by 12, e.g. 3 becomes 36.
                    int number = Math.round(Integer.parseInt(this.tenureInput.getText().toString())) * 12;
                    this.tenureInput.setText(String.valueOf(number));
                }
            }
        }
        else if(v.getId() == R.id.tvCalculateAmountTenureToggleYears) {
            this.yearsToggle.setTextColor(getResources().getColor(R.color.black));
            this.yearsToggle.setTypeface(null, Typeface.BOLD);
            this.monthsToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            this.monthsToggle.setTypeface(null, Typeface.NORMAL);
            String previousUnit = this.tenureUnit;
            this.tenureUnit = "Years";
            // Convert only when the unit actually changes
            if(previousUnit.equalsIgnoreCase("Months") && this.tenureInput.getText() != null) {
                if(!TextUtils.isEmpty(this.tenureInput.getText().toString())) {
                    // Months to years divides by 12, rounded. For example, 60 becomes 5, 18
                    // becomes 2 and 5 becomes 0, and a 0 then fails the tenure check.
                    int number = (int) Math.round(Integer.parseInt(this.tenureInput.getText().toString()) / 12d);
                    this.tenureInput.setText(String.valueOf(number));
                }
            }
        }
        else if(v.getId() == R.id.tvCalculateAmountProcessingFeeToggleRupees) {
            this.rupeesToggle.setTextColor(getResources().getColor(R.color.black));
            this.rupeesToggle.setTypeface(null, Typeface.BOLD);
            this.percentToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            this.percentToggle.setTypeface(null, Typeface.NORMAL);
            // Change the formatting of fee input layout
            this.feeInput.setText("");
            // Removing first leaves the watcher registered once, even when Rupees is tapped while
            // already selected, because the field keeps every listener added to it.
            this.feeInput.removeTextChangedListener(this.amountWatcher);
            this.feeInput.addTextChangedListener(this.amountWatcher);
            // Whole numbers only, at most 11 characters.
            this.feeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            this.feeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            this.feeUnit = "Rupees";
        }
        else if(v.getId() == R.id.tvCalculateAmountProcessingFeeTogglePercentage) {
            this.percentToggle.setTextColor(getResources().getColor(R.color.black));
            this.percentToggle.setTypeface(null, Typeface.BOLD);
            this.rupeesToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            this.rupeesToggle.setTypeface(null, Typeface.NORMAL);
            // Change the formatting of fee input layout
            this.feeInput.setText("");
            // The watcher is taken off so percentage text stays as typed, decimals included.
            this.feeInput.removeTextChangedListener(this.amountWatcher);
            this.feeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // At most 5 characters, e.g. 12.50.
            this.feeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            this.feeUnit = "Percentage";
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity or this cast throws; the stored reference feeds the
        // spinner adapters, the keyboard helper, the dialog builder and the detail Intent.
        this.activity = (FragmentActivity) context;
    }
}
