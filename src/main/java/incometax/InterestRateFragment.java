/*
 * Turns a loan amount, monthly EMI, tenure, processing fee and start month and year into the
 * interest rate those figures imply, using EmiCalculator. onAttach stores the host activity before
 * onCreateView runs. onCreateView inflates the form, binds the widgets through bindViews, adds
 * number-formatting watchers and fills the month and year spinners. Every tap arrives in onClick:
 * the loan detail view runs validation and the calculation, and four toggles set tenureUnit and
 * processingFeeUnit, which the calculation reads. On success an EMIModel is built and shown in a
 * dialog whose detail link hands it to EMICalculatorDetailActivity.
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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InterestRateFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach. It is the context for the spinner adapters, both dialogs, keyboard hiding
     * and the detail intent, so it must be set before onCreateView or onClick use it.
     */
    private FragmentActivity activity;
    /**
     * Enter Loan Detail fields, Text Inputs etc...
     */
    /**
     * Amount field
     */
    private TextInputEditText amountInput;
    private TextInputLayout amountLayout;
    /**
     * EMI field
     */
    private TextInputEditText emiInput;
    private TextInputLayout emiLayout;
    /**
     * Tenure field
     */
    private TextInputEditText tenureInput;
    private TextInputLayout tenureLayout;
    private TextView monthsToggle;
    private TextView yearsToggle;
    /**
     * Processing fee field
     */
    private TextInputEditText processingFeeInput;
    private TextInputLayout processingFeeLayout;
    private TextView rupeesToggle;
    private TextView percentageToggle;
    /**
     * Loan start
     */
    private TextView loanStartText;
    private AppCompatSpinner startMonthSpinner;
    private AppCompatSpinner startYearSpinner;
    /**
     * Loan Details View
     */
    private CustomTextView loanDetailView;

    /**
     * Kept in a field because the close and detail listeners are created before the dialog exists
     * and read it only when tapped. Each successful calculation replaces it.
     */
    private AlertDialog resultDialog;

    /**
     * Holds the current date while the spinners get their defaults; at calculation time it is
     * cleared and reused as the loan start passed to calculateEmiModel.
     */
    private Calendar calendar;
    /**
     * The most recent result. The detail link reads this field when it is tapped, so it sends
     * whatever model is current at that moment.
     */
    private EMIModel emiModel;
    /**
     * With several grouping separators, DecimalFormat uses only the last interval, so output
     * groups by three: 1234567.5 formats as "1,234,567.50". Parsing accepts the commas that the
     * watchers insert.
     */
    private DecimalFormat decimalFormat;
    /**
     * Kept as a field so the fee unit toggles can detach and reattach this same instance.
     */
    private NumberFormatTextWatcher feeWatcher;
    /**
     * Unit used in tenure field
     */
    private String tenureUnit = "Months";
    /**
     * Unit used in processing fee field
     */
    private String processingFeeUnit = "Rupees";

    private View rootView;

    /**
     * Looks up each widget in the inflated layout and makes this fragment the click listener for
     * the two tenure toggles, the two fee toggles and the detail view; onClick tells them apart by
     * view id. This must run before any widget field is read.
     */
    private void bindViews(View rootView) {
        /**
         * Loan Amount
         */
        amountInput = rootView.findViewById(R.id.etCalculateInterestRateAmount);
        amountLayout = rootView.findViewById(R.id.txtInputCalculateInterestRateAmount);

        /**
         * Loan EMI
         */
        emiInput = rootView.findViewById(R.id.etCalculateInterestRateEMI);
        emiLayout = rootView.findViewById(R.id.txtInputCalculateInterestRateEMI);
        /**
         * Loan Tenure
         */
        tenureInput = rootView.findViewById(R.id.etCalculateInterestRateTenure);
        tenureLayout = rootView.findViewById(R.id.txtInputCalculateInterestRateTenure);
        monthsToggle = rootView.findViewById(R.id.tvCalculateInterestRateTenureToggleMonths);
        monthsToggle.setOnClickListener(this);
        yearsToggle = rootView.findViewById(R.id.tvCalculateInterestRateTenureToggleYears);
        yearsToggle.setOnClickListener(this);
        /**
         * Processing fee
         */
        processingFeeInput = rootView.findViewById(R.id.etCalculateInterestRateProcessingFee);
        processingFeeLayout = rootView.findViewById(R.id.txtInputCalculateInterestRateProcessingFee);
        rupeesToggle = rootView.findViewById(R.id.tvCalculateInterestRateProcessingFeeToggleRupees);
        rupeesToggle.setOnClickListener(this);
        percentageToggle = rootView.findViewById(R.id.tvCalculateInterestRateProcessingFeeTogglePercentage);
        percentageToggle.setOnClickListener(this);
        /**
         * Loan start from
         */
        loanStartText = rootView.findViewById(R.id.tvCalculateInterestRateLoanStartText);
        startMonthSpinner = rootView.findViewById(R.id.spnCalculateInterestRateLoanStartsFromMonth);
        startYearSpinner = rootView.findViewById(R.id.spnCalculateInterestRateLoanStartsFromYear);
        /**
         * Loan Details
         */
        loanDetailView = rootView.findViewById(R.id.ctvInterestRateLoanDetail);
        // Tapping this view is what starts validation and the rate calculation.
        loanDetailView.setOnClickListener(this);
    }

    /**
     * No arguments bundle is set, because every input comes from the views at click time.
     */
    public static InterestRateFragment newInstance() {
        InterestRateFragment interestRateFragment = new InterestRateFragment();

        return interestRateFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_emicalculate_interest_rate, container, false);
        //Bind views
        bindViews(rootView);
        decimalFormat = new DecimalFormat("#,##,##,##,##0.00");
        // Created before it is registered, so the rupees and percentage toggles can remove and
        // re-add this exact watcher.
        feeWatcher = new NumberFormatTextWatcher(processingFeeInput);
        //Init default
        calendar = Calendar.getInstance();
        amountInput.addTextChangedListener(new NumberFormatTextWatcher(amountInput));
        emiInput.addTextChangedListener(new NumberFormatTextWatcher(emiInput));
        processingFeeInput.addTextChangedListener(feeWatcher);
        //Spinner 1
        List<String> years = new ArrayList<>();
        // Fills the year spinner with the values 2000 through 2099 as strings.
        for (int i = 2000; i < 2100; i++) {
            years.add(String.valueOf(i));
        }
        //Spinner 2
        List<String> month = new ArrayList<>();
        // Starts at 1 so index 0 of Constants.MONTH_NAMES is left out, which keeps spinner position i
        // equal to Calendar.MONTH value i.
        for (int i = 1; i < Constants.MONTH_NAMES.length; i++) {
            month.add(Constants.MONTH_NAMES[i]);
        }
        //Create adapter for spinner 2
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, month);
        //Set the adapter for spinner 2
        startMonthSpinner.setAdapter(monthAdapter);
        //Set current month as selected
        startMonthSpinner.setSelection(calendar.get(Calendar.MONTH));
        //Create adapter for spinner 1
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, years);
        //set the adapter for spinner 1
        startYearSpinner.setAdapter(yearAdapter);
        //Select current year in spinner 1
        startYearSpinner.setSelection(yearAdapter.getPosition(String.valueOf(calendar.get(Calendar.YEAR))));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The calculate path. The validation steps below set or clear an error on each field, and
        // hasError stops the calculation if any of them fails.
        if (v.getId() == R.id.ctvInterestRateLoanDetail) {
            // Any exception thrown inside this block ends the tap with only a printed stack trace.
            // Errors already set on the fields stay visible. Examples are a ParseException from
            // decimalFormat or a NumberFormatException from Integer.parseInt.
            try {
                AppUtils.hideKeyboard(activity, v);
                // Collects failures instead of returning early, so a single tap flags amount, EMI
                // and tenure together, each with its own message.
                boolean hasError = false;
                //validate amount
                if (amountInput.getText() == null) {
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getString(R.string.enter_amount));
                    hasError = true;
                } else if (amountInput.getText().toString().length() == 0) {
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getString(R.string.enter_amount));
                    hasError = true;
                } else {
                    amountLayout.setErrorEnabled(false);
                }
                //validate emi
                if (emiInput.getText() == null) {
                    emiLayout.setErrorEnabled(true);
                    emiLayout.setError(getString(R.string.enter_emi));
                    hasError = true;
                } else if (emiInput.getText().toString().length() == 0) {
                    emiLayout.setErrorEnabled(true);
                    emiLayout.setError(getString(R.string.enter_emi));
                    hasError = true;
                } else if (amountInput.getText().toString().length() != 0
                        && decimalFormat.parse(emiInput.getText().toString()).doubleValue() >
                        decimalFormat.parse(amountInput.getText().toString()).doubleValue()) {
                    emiLayout.setErrorEnabled(true);
                    emiLayout.setError(getString(R.string.emi_cannot_be_greater_than_amount));
                    hasError = true;
                } else {
                    emiLayout.setErrorEnabled(false);
                }
                //validate tenure
                if (tenureInput.getText() == null) {
                    tenureLayout.setErrorEnabled(true);
                    tenureLayout.setError(getString(R.string.enter_tenure));
                    hasError = true;
                } else if (tenureInput.getText().toString().length() == 0) {
                    tenureLayout.setErrorEnabled(true);
                    tenureLayout.setError(getString(R.string.enter_tenure));
                    hasError = true;
                } else if (Integer.parseInt(tenureInput.getText().toString()) <= 0) {
                    tenureLayout.setErrorEnabled(true);
                    tenureLayout.setError(getString(R.string.enter_tenure_greater_than_0));
                    hasError = true;
                } else if (Integer.parseInt(tenureInput.getText().toString()) > 50
                        && tenureUnit.equalsIgnoreCase("Years")) {
                    tenureLayout.setErrorEnabled(true);
                    tenureLayout.setError(getString(R.string.tenure_in_years_cannot_be_greater_than_50));
                    hasError = true;
                } else {
                    tenureLayout.setErrorEnabled(false);
                }
                //validate processing fee
                if (!hasError) {
                    double loanEMI = AppUtils.parseAmount(emiInput.getText().toString());
                    double loanAmount = AppUtils.parseAmount(amountInput.getText().toString());
                    int loanTenure = Integer.parseInt(tenureInput.getText().toString());
                    // calculateRate always receives months: 5 entered in Years mode becomes 60.
                    if (tenureUnit.equalsIgnoreCase("Years")) {
                        loanTenure = loanTenure * 12;
                    }
                    // The rate depends only on amount, tenure and EMI; the processing fee never
                    // changes it.
                    double calculatedInterestRate = EmiCalculator.calculateRate(loanAmount, loanTenure, loanEMI);

                    // A missing fee shows an error without setting hasError. The calculation still
                    // stops, because all the remaining work sits in the final else branch.
                    if (processingFeeInput.getText() == null) {
                        processingFeeLayout.setErrorEnabled(true);
                        processingFeeLayout.setError(getString(R.string.enter_processing_fee));
                    } else if (processingFeeInput.getText().toString().length() == 0) {
                        processingFeeLayout.setErrorEnabled(true);
                        processingFeeLayout.setError(getString(R.string.enter_processing_fee));
                    } else {
                        if (processingFeeUnit.equalsIgnoreCase("Percentage")) {
                            processingFeeLayout.setErrorEnabled(false);
                            // In percentage mode the fee cannot exceed 40: 41.5 is rejected and 40
                            // is accepted.
                            if (AppUtils.parseAmount(processingFeeInput.getText().toString()) > 40d) {
                                processingFeeLayout.setErrorEnabled(true);
                                processingFeeLayout.setError(getString(R.string.processing_fee_cannot_be_greater_than_40_per));
                                hasError = true;
                            }
                        } else if (processingFeeUnit.equalsIgnoreCase("Rupees")) {
                            processingFeeLayout.setErrorEnabled(false);
                            // In rupees mode the fee cannot exceed the loan amount. Commas are
                            // stripped from the fee before it is parsed.
                            if (!TextUtils.isEmpty(amountInput.getText().toString())
                                    && (AppUtils.parseAmount(processingFeeInput.getText().toString().replace(",", ""))
                                    > AppUtils.parseAmount(amountInput.getText().toString()))) {
                                processingFeeLayout.setErrorEnabled(true);
                                processingFeeLayout.setError(getString(R.string.processing_fee_cannot_be_greater_than_amount));
                                hasError = true;
                            }
                        } else {
                            processingFeeLayout.setErrorEnabled(false);
                        }


                        // At this point only the fee checks just above can have set hasError.
                        if (!hasError) {
                            // All information seems complete, make emi model
                            calendar.clear();
                            // Spinner positions start at 0 like Calendar.MONTH, because the month
                            // list skips Constants.MONTH_NAMES[0]; position 2 is Calendar.MARCH.
                            calendar.set(Calendar.MONTH, startMonthSpinner.getSelectedItemPosition());
                            // The selected year string is parsed back into an int for
                            // Calendar.YEAR.
                            calendar.set(Calendar.YEAR, Integer.parseInt(startYearSpinner.getSelectedItem().toString()));

                            // Always ends up as an amount in rupees. A percentage is applied to
                            // the loan amount: 1.5% of 500000 gives 7500.
                            double processionFee = 0d;
                            try {
                                if (processingFeeUnit.equalsIgnoreCase("Percentage")) {
                                    processionFee = (loanAmount
                                            * decimalFormat.parse(processingFeeInput.getText().toString()).doubleValue()) / 100d;
                                } else {
                                    processionFee = decimalFormat.parse(processingFeeInput.getText().toString()).doubleValue();
                                }
                            } catch (ParseException e) {
                                // Fallback used when decimalFormat cannot parse the fee text. This
                                // path always treats the text as an amount, even in percentage
                                // mode.
                                processionFee = AppUtils.parseAmount(processingFeeInput.getText().toString());
                            }
                            // The model is built from the computed rate, the tenure in months, the
                            // fee in rupees and the start calendar.
                            emiModel = EmiCalculator.calculateEmiModel(loanAmount, calculatedInterestRate,
                                    loanTenure, processionFee, calendar);
                            // The selected month name and the year are joined with a hyphen for
                            // display in the model.
                            String loanStartsFrom = startMonthSpinner.getSelectedItem().toString()
                                    + "-" + startYearSpinner.getSelectedItem().toString();
                            emiModel.setLoanStartFrom(loanStartsFrom);
                            // A rate of zero or below means the inputs give no usable rate, so an
                            // error dialog asks the user to raise the EMI or lower the amount.
                            if (emiModel.getR() > 0) {
                                //Show Result
                                AlertDialog.Builder resultDialogBuilder = new AlertDialog.Builder(activity);
                                // Inflated with a null parent because the dialog supplies its own
                                // container.
                                View resultView = getLayoutInflater().inflate(R.layout.popup_interestrate_result, null);
                                ImageView closeResult = resultView.findViewById(R.id.ivInterestRateResultClose);
                                TextView interestRateResult = resultView.findViewById(R.id.tvInterestRateResultRate);
                                CustomTextView interestRateResultDetail = resultView.findViewById(R.id.ctvInterestRateResultDetail);
                                // Shows the rate with two decimal places followed by a percent
                                // sign.
                                interestRateResult.setText(decimalFormat.format(emiModel.getR()) + "%");
                                closeResult.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resultDialog.dismiss();
                                    }
                                });
                                interestRateResultDetail.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Passes the model under the key "emiDetail", marks the
                                        // host activity's result as RESULT_OK, then closes the
                                        // dialog.
                                        Intent intent = new Intent(activity, EMICalculatorDetailActivity.class);
                                        intent.putExtra("emiDetail", emiModel);
                                        startActivity(intent);
                                        activity.setResult(Activity.RESULT_OK);
                                        resultDialog.dismiss();
                                    }
                                });
                                // Not cancelable, so the dialog can be closed only through the
                                // close icon or the detail link.
                                resultDialogBuilder.setView(resultView).setCancelable(false);
                                resultDialog = resultDialogBuilder.create();
                                resultDialog.show();
                            } else {
                                new AlertDialog.Builder(activity)
                                        .setTitle(getString(R.string.error))
                                        .setMessage(R.string.entered_value_is_invalid_you_should_increase_emi_or_decrease_loan_amount)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .create().show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tvCalculateInterestRateTenureToggleMonths) {
            // The selected toggle is shown in bold black and the other in normal grey; the fee
            // toggles below use the same scheme.
            monthsToggle.setTextColor(getResources().getColor(R.color.black));
            monthsToggle.setTypeface(null, Typeface.BOLD);
            yearsToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            yearsToggle.setTypeface(null, Typeface.NORMAL);
            // Only convert when the unit actually changes
            boolean unitChanged = !tenureUnit.equalsIgnoreCase("Months");
            tenureUnit = "Months";
            if (unitChanged && tenureInput.getText() != null && !TextUtils.isEmpty(tenureInput.getText().toString())) {
                //Convert to months
                int months = Math.round(Integer.parseInt(tenureInput.getText().toString()));
                months = 12 * months;
                tenureInput.setText(String.valueOf(months));
            }
        } else if (v.getId() == R.id.tvCalculateInterestRateTenureToggleYears) {
            yearsToggle.setTextColor(getResources().getColor(R.color.black));
            yearsToggle.setTypeface(null, Typeface.BOLD);
            monthsToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            monthsToggle.setTypeface(null, Typeface.NORMAL);
            // Only convert when the unit actually changes
            boolean unitChanged = !tenureUnit.equalsIgnoreCase("Years");
            tenureUnit = "Years";
            if (unitChanged && tenureInput.getText() != null && !TextUtils.isEmpty(tenureInput.getText().toString())) {
                //Convert to years
                int years = (int) Math.round(Integer.parseInt(tenureInput.getText().toString()) / 12d);
                tenureInput.setText(String.valueOf(years));
            }
        } else if (v.getId() == R.id.tvCalculateInterestRateProcessingFeeToggleRupees) {
            rupeesToggle.setTextColor(getResources().getColor(R.color.black));
            rupeesToggle.setTypeface(null, Typeface.BOLD);
            percentageToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            percentageToggle.setTypeface(null, Typeface.NORMAL);
            // The field is cleared before the switch, so a value is never reread under the new
            // unit.
            processingFeeInput.setText("");
            // Avoid registering the same watcher twice
            processingFeeInput.removeTextChangedListener(feeWatcher);
            processingFeeInput.addTextChangedListener(feeWatcher);
            // Rupees mode accepts whole digits only, limited to 11 characters.
            processingFeeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(11);
            processingFeeInput.setFilters(filterArray);
            processingFeeUnit = "Rupees";
        } else if (v.getId() == R.id.tvCalculateInterestRateProcessingFeeTogglePercentage) {
            percentageToggle.setTextColor(getResources().getColor(R.color.black));
            percentageToggle.setTypeface(null, Typeface.BOLD);
            rupeesToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            rupeesToggle.setTypeface(null, Typeface.NORMAL);
            //Clear the fee field
            processingFeeInput.setText("");
            // The formatting watcher is detached in percentage mode, so a decimal such as 12.5 is
            // not reformatted while it is typed.
            processingFeeInput.removeTextChangedListener(feeWatcher);
            processingFeeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            //Filter
            InputFilter[] filterArray = new InputFilter[1];
            // Five characters allow values such as "12.50". The 40% cap itself is enforced only at
            // calculation time.
            filterArray[0] = new InputFilter.LengthFilter(5);
            processingFeeInput.setFilters(filterArray);
            processingFeeUnit = "Percentage";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FragmentActivity. Every other method
        // depends on this field, so it must be set before they run.
        activity = (FragmentActivity) context;
    }
}
