/*
 * Works out how many months a loan takes to repay from the entered amount, yearly interest rate,
 * monthly EMI and processing fee, and shows the answer in a dialog. onCreateView binds the views,
 * attaches number-format watchers and fills the month and year spinners. onClick handles three
 * views. The two fee-unit toggles switch feeUnit and the fee field's input rules. The detail view
 * validates every field, builds a start date in calendar, and asks EmiCalculator for the minimum
 * EMI, the month count and an EMIModel. The stored emiResult is handed to
 * EMICalculatorDetailActivity when the dialog's detail button is tapped. onAttach must run first,
 * because onCreateView and onClick use the activity it stores.
 */
package incometax;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.Nullable;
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

import constants.Constants;
import app.ui.NumberFormatTextWatcher;
import app.util.AppUtils;
import app.util.EmiCalculator;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EMICalculateTenureFragment extends Fragment implements View.OnClickListener {
    
    private View rootView;
    private TextInputEditText amountInput; // Used to take amount input
    private TextInputEditText interestInput; // Used to take interest input
    private TextInputEditText emiInput; // Used to take emi input
    private TextInputEditText feeInput; // Used to take fee input
    private DecimalFormat amountFormat; // Used to parse and format Amount, Emi, Processing Fee in rupees
    private NumberFormatTextWatcher feeWatcher; // Used to format the processing fee input field
    /**
     * Host activity, cast in onAttach; it is the Context for the spinner adapters, the dialogs,
     * the keyboard helper and the detail Intent.
     */
    private FragmentActivity activity;
    private TextInputLayout amountLayout; // Used to display error for amount
    private TextInputLayout interestLayout; // Used to display error for interest
    private TextInputLayout emiLayout; // Used to display error for emi
    private TextInputLayout feeLayout; // Used for processing fee error
    private TextView feeRupeesToggle; // Used for toggling processing fee to Rupees
    private TextView feePercentToggle; // Used for toggling processing fee to %
    private TextView loanStartText; // Used to display loan start text
    private AppCompatSpinner loanStartMonthSpinner; // Used to displaying all months
    private AppCompatSpinner loanStartYearSpinner; // Used to display all year
    private CustomTextView loanDetailView; // Used to start the tenure calculation
    /**
     * Last EMIModel from a successful calculation. The detail button's listener reads this field
     * when tapped, so a later calculation replaces what it sends.
     */
    private EMIModel emiResult;
    private Calendar calendar; // Used to find month and year
    /**
     * Only "Rupees" and "Percentage" are ever assigned, by the two toggles in onClick; validation
     * and the fee conversion compare it case-insensitively.
     */
    private String feeUnit = "Rupees"; // Used to decide the fee unit
    private AlertDialog resultDialog; // Used to display alert dialog to display calculated tenure
    
    
    /**
     * Takes no arguments; all state is set up later in onAttach and onCreateView.
     */
    public static EMICalculateTenureFragment newInstance() {
        
        return new EMICalculateTenureFragment();
    }
    
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
    }
    
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_emicalculate_tenure, container, false);
        // Views must be bound before the watchers and spinner adapters below, which use the fields
        // bindViews fills.
        bindViews(rootView);
    
    
        calendar = Calendar.getInstance();
        // DecimalFormat applies only the interval after the last comma, so digits are grouped by
        // threes and no fraction digits are kept. For example, 1234567.6 formats as "1,234,568",
        // and parse reads grouped text such as "5,00,000" back as 500000.
        amountFormat = new DecimalFormat("#,##,##,##,###");
        // Unlike the other two watchers, the fee watcher is kept in a field so the unit toggles
        // can detach and reattach this same instance.
        feeWatcher = new NumberFormatTextWatcher(feeInput);
        amountInput.addTextChangedListener(new NumberFormatTextWatcher(amountInput));
        emiInput.addTextChangedListener(new NumberFormatTextWatcher(emiInput));
        feeInput.addTextChangedListener(feeWatcher);
    
        // Creates a list of years between 2000 to 2099
        List<String> years = new ArrayList<>();
        // Spinner position p holds year 2000 + p, so the chosen year is read back from the item
        // text, not the position.
        for (int i = 2000; i < 2100; i++)
            years.add(String.valueOf(i));
    
        // Creates a list of month names, skipping the first entry
        List<String> months = new ArrayList<>();
        // Index 0 of Constants.MONTH_NAMES is skipped, so spinner position p shows MONTH_NAMES[p + 1]. That
        // position is used directly as the 0-based Calendar.MONTH value, both for the initial
        // selection and when the calculation sets the start date.
        for (int i = 1; i < Constants.MONTH_NAMES.length; i++)
            months.add(Constants.MONTH_NAMES[i]);
    
        // activity is non-null here because onAttach runs before onCreateView.
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, months);
    
        loanStartMonthSpinner.setAdapter(monthAdapter);
    
        // Select current month
        loanStartMonthSpinner.setSelection(calendar.get(Calendar.MONTH));
    
        // Creates an adapter for years
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, years);
    
    
        //Sets the adapters to the corresponding spinners
        loanStartYearSpinner.setAdapter(adapter);
    
        // Select current year
        loanStartYearSpinner.setSelection(
                adapter.getPosition(String.valueOf(calendar.get(Calendar.YEAR))));
        
        
        return rootView;
    }
    
    
    /**
     * Looks up every input, layout, toggle and spinner in the inflated tree. It registers this
     * fragment as click listener on the two fee toggles and the detail view, the only three ids
     * onClick tells apart.
     */
    private void bindViews(View rootView) {
    
        amountInput = rootView.findViewById(R.id.etCalculateTenureAmount);
        amountLayout = rootView.findViewById(R.id.txtInputCalculateTenureAmount);
        interestInput = rootView.findViewById(R.id.etCalculateTenureInterest);
        interestLayout = rootView.findViewById(R.id.txtInputCalculateTenureInterest);
        emiInput = rootView.findViewById(R.id.etCalculateTenureEMI);
        emiLayout = rootView.findViewById(R.id.txtInputCalculateTenureEMI);
        feeInput = rootView.findViewById(R.id.etCalculateTenureProcessingFee);
        feeLayout = rootView.findViewById(R.id.txtInputCalculateTenureProcessingFee);
        feeRupeesToggle =
                rootView.findViewById(R.id.tvCalculateTenureProcessingFeeToggleRupees);
        feeRupeesToggle.setOnClickListener(this);
        feePercentToggle =
                rootView.findViewById(R.id.tvCalculateTenureProcessingFeeTogglePercentage);
        feePercentToggle.setOnClickListener(this);
        loanStartText = rootView.findViewById(R.id.tvCalculateTenureLoanStartText);
        loanStartMonthSpinner =
                rootView.findViewById(R.id.spnCalculateTenureLoanStartsFromMonth);
        loanStartYearSpinner = rootView.findViewById(R.id.spnCalculateTenureLoanStartsFromYear);
        loanDetailView = rootView.findViewById(R.id.ctvTenureLoanDetail);
        loanDetailView.setOnClickListener(this);
    
    }
    
    
    @Override
    public void onResume() {
        
        super.onResume();
        
    }
    
    
    /**
     * Dispatches on the clicked view's id: the detail view runs validation and the calculation,
     * while the two toggles switch the fee unit.
     */
    @Override
    public void onClick(View v) {
    
        if (v.getId() == R.id.ctvTenureLoanDetail) {
    
            try {
    
                // The keyboard is hidden first, whether or not validation later passes.
                AppUtils.hideKeyboard(activity, v);
    
                // Each field check sets hasError instead of returning, so all fields show their
                // errors from one tap. The calculation runs only while hasError stays false.
                boolean hasError = false;
    
    
                // A null text and an empty text produce the same message.
                if (amountInput.getText() == null) {

                    hasError = true;
                    // Display error
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getString(R.string.enter_amount));

                } else if (amountInput.getText().toString().length() == 0) {

                    hasError = true;
                    // Display error
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getString(R.string.enter_amount));

                } else {
                    // Disabling the error here removes a message left over from an earlier tap.
                    amountLayout.setErrorEnabled(false);

                }
    
    
                // Interest must be non-empty and parse to a value above 0 and not above 50.
                if (interestInput.getText() == null) {

                    hasError = true;
                    // Display error
                    interestLayout.setErrorEnabled(true);
                    interestLayout.setError(getString(R.string.enter_interest));

                } else if (interestInput.getText().toString().length() == 0) {

                    hasError = true;
                    // Display error
                    interestLayout.setErrorEnabled(true);
                    interestLayout.setError(getString(R.string.enter_interest));

                } else if (AppUtils.parseAmount(interestInput.getText().toString()) > 50 ||
                        AppUtils.parseAmount(interestInput.getText().toString()) <= 0) {

                    // For example "12.5" passes, while "0" or "55" sets this error.
                    hasError = true;
                    // Display error
                    interestLayout.setErrorEnabled(true);
                    interestLayout.setError(getString(R.string.interest_between_0_to_50));

                } else {
                    interestLayout.setErrorEnabled(false);

                }
    
    
                if (emiInput.getText() == null) {

                    hasError = true;
                    // Display error
                    emiLayout.setErrorEnabled(true);
                    emiLayout.setError(getString(R.string.enter_emi));

                } else if (emiInput.getText().toString().length() == 0) {

                    hasError = true;
                    // Display error
                    emiLayout.setErrorEnabled(true);
                    emiLayout.setError(getString(R.string.enter_emi));

                } else if (amountInput.getText().toString().length() != 0 &&
                        (amountFormat.parse(emiInput.getText().toString()).doubleValue() >
                                amountFormat.parse(amountInput.getText().toString()).doubleValue())) {
                    // This check runs only when the amount text is non-empty; both values go
                    // through amountFormat, so an EMI of "6,000" against an amount of "5,000" is
                    // rejected. A ParseException from either parse leaves for the outer catch,
                    // which only prints the trace, so no dialog appears.
                    hasError = true;
                    // Display error
                    emiLayout.setErrorEnabled(true);
                    emiLayout.setError(getString(R.string.emi_cannot_be_greater_than_amount));

                } else {
                    emiLayout.setErrorEnabled(false);

                }
    
                if (feeInput.getText() == null) {

                    hasError = true;
                    // Display error
                    feeLayout.setErrorEnabled(true);
                    feeLayout.setError(getString(R.string.enter_processing_fee));

                } else if (feeInput.getText().toString().length() == 0) {

                    hasError = true;
                    // Display error
                    feeLayout.setErrorEnabled(true);
                    feeLayout.setError(getString(R.string.enter_processing_fee));

                } else {
                    // In percentage mode the fee may be at most 40. A larger value sets the error
                    // and ends the click with return before hasError is checked, so no calculation
                    // runs.
                    if (feeUnit.equalsIgnoreCase("Percentage")) {
                        feeLayout.setErrorEnabled(false);

                        if (AppUtils.parseAmount(feeInput.getText().toString()) > 40) {
                            feeLayout.setErrorEnabled(true);
                            feeLayout.setError(getString(R.string.processing_fee_cannot_be_greater_than_40_per));
                            return;
                        }

                    } else if (feeUnit.equalsIgnoreCase("Rupees")) {
                        feeLayout.setErrorEnabled(false);

                        // The rupee fee is compared with the amount only when an amount was
                        // entered; an empty amount has already set hasError above.
                        if (!TextUtils.isEmpty(amountInput.getText().toString())) {

                            if (AppUtils.parseAmount(feeInput.getText().toString()) >
                                    AppUtils.parseAmount(amountInput.getText().toString())) {
                                feeLayout.setErrorEnabled(true);
                                feeLayout.setError(getString(R.string.processing_fee_cannot_be_greater_than_amount));
                                return;

                            }
                        }

                    } else {
                        // feeUnit is only ever set to one of the two values tested above, so this
                        // branch only clears the error.
                        feeLayout.setErrorEnabled(false);
                    }

                }
    
                // clear() resets every field, so once month and year are set the start date is day
                // 1 of the chosen month at midnight. The month is the spinner position itself, as
                // described in onCreateView.
                if (!hasError) {
    
                    /*
                     * Set the starting date of fund duration
                     */

                    calendar.clear();
                    // Current month which is selected
                    calendar.set(Calendar.MONTH, loanStartMonthSpinner.getSelectedItemPosition());
                    // Current year which is selected
                    calendar.set(Calendar.YEAR,
                            Integer.parseInt(loanStartYearSpinner.getSelectedItem().toString()));
    
                    // Interest rate in % per annum
                    final double interestRate = AppUtils.parseAmount(interestInput.getText().toString());
                    // EMI Amount (EMI) in Rupees
                    final double emiAmount =
                            amountFormat.parse(emiInput.getText().toString()).doubleValue();
                    // Capital Amount (Pi) = in Rupees
                    double loanAmount;
                    double processingFeeInAmount;
    
                    // Only the amount and fee parses are inside this try. The interest and EMI
                    // parses above sit outside it, so a failure there reaches the outer catch
                    // instead.
                    try {
    
                        loanAmount =
                                amountFormat.parse(amountInput.getText().toString()).doubleValue();
    
                        // A percentage fee is turned into rupees: a fee of 2 on a loan of 500000
                        // gives 2 * 500000 / 100 = 10000.
                        if (feeUnit.equalsIgnoreCase("Percentage")) {
                            processingFeeInAmount =
                                    (amountFormat.parse(feeInput.getText().toString()).doubleValue() *
                                            loanAmount) / 100;
                        } else {
                            processingFeeInAmount =
                                    amountFormat.parse(feeInput.getText().toString()).doubleValue();
                        }
    
                    } catch (ParseException e) {
                        // Getting value from input field
                        final double amountDouble =
                                AppUtils.parseAmount(amountInput.getText().toString());
                        // If either amountFormat parse fails, both the amount and the fee are
                        // re-read through AppUtils.parseAmount instead.
                        final double feeDouble = AppUtils.parseAmount(feeInput.getText().toString());
                        // Capital Amount (Pi) = in Rupees
                        loanAmount = amountDouble;
                        processingFeeInAmount = feeDouble;
                        e.printStackTrace();
                    }
    
                    // The minimum EMI is computed from the loan and the interest rate, with a
                    // fixed third argument of 999.00. The entered EMI must be strictly greater; an
                    // equal value goes to the error branch.
                    final Double minimumEmiAmount =
                            EmiCalculator.calculateMinimumEmi(loanAmount, interestRate, 999.00);
    
                    if (emiAmount > minimumEmiAmount) {
    
                        // The month count from EmiCalculator becomes the tenure passed to
                        // calculateEmiModel, together with the rupee fee and the start calendar.
                        final double monthCount =
                                EmiCalculator.calculateTenureMonths(loanAmount, emiAmount, interestRate);

                        emiResult = EmiCalculator.calculateEmiModel(loanAmount, interestRate, monthCount,
                                processingFeeInAmount, calendar);

                        // Set loan start from
                        String loanStartFrom = loanStartMonthSpinner.getSelectedItem().toString() + "-" + loanStartYearSpinner.getSelectedItem().toString();
                        // The label is the month name and year texts joined by a hyphen.
                        emiResult.setLoanStartFrom(loanStartFrom);
    
                        // Displays alert dialog
    
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                        LayoutInflater inflater = getLayoutInflater();

                        // Inflated with a null parent because the dialog supplies the container
                        // through setView below.
                        View popup = inflater.inflate(R.layout.popup_tenure_result, null);

                        ImageView resultClose = popup.findViewById(R.id.ivTenureResultClose);
                        TextView tenure = popup.findViewById(R.id.tvTenureResultTenure);
                        TextView tenureInMonth = popup.findViewById(R.id.tvTenureResultTenureInMonth);
                        CustomTextView emiDetailButton = popup.findViewById(R.id.ctvTenureResultDetail);

                        // getN() is truncated with intValue() for both labels.
                        tenureInMonth.setText(String.format("%s %s", emiResult.getN().intValue(),
                                getString(R.string.months)));
                        // Worked cases: N = 30 gives 30 / 12 = 2 and 30 % 12 = 6, shown as "2y
                        // 6m". N = 24 gives "2y". N = 12 or less stays in months, such as "12m ".
                        if (emiResult.getN() > 12) {
                            int month = emiResult.getN().intValue() % 12;
                            if (month > 0) {
                            tenure.setText(String.format("%sy %sm", emiResult.getN().intValue() / 12, month));
                            } else
                                tenure.setText(String.format("%sy", emiResult.getN().intValue() / 12));
                        } else {
                            tenure.setText(String.format("%sm ", emiResult.getN().intValue()));
                        }

                        resultClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // resultDialog is read when the icon is tapped, by which time
                                // create() below has assigned it.
                                resultDialog.dismiss();
                            }
                        });

                        emiDetailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Sends emiResult under the key "emiDetail", marks the host
                                // activity's result as RESULT_OK, and then closes the dialog.
                                Intent detailIntent = new Intent(activity, EMICalculatorDetailActivity.class);
                                detailIntent.putExtra("emiDetail", emiResult);
                                startActivity(detailIntent);
                                activity.setResult(Activity.RESULT_OK);
                                resultDialog.dismiss();

                            }
                        });
    
                        // Not cancelable, so the dialog closes only through the close icon or the
                        // detail button.
                        alertDialogBuilder.setView(popup).setCancelable(false);
    
    
                        resultDialog = alertDialogBuilder.create();
    
                        resultDialog.show();
    
                    } else {
    
                        // Shown when the EMI is not above the minimum. OK fills the EMI field with
                        // the minimum plus 1, formatted by amountFormat, so a minimum of 5000.4
                        // becomes "5,001".
                        AlertDialog alertDialog = new AlertDialog.Builder(activity).setCancelable(false)
                                .setTitle(getString(R.string.error))
                                .setMessage("Please enter EMI more then \u20b9 " + minimumEmiAmount)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                emiInput.setText(amountFormat.format(minimumEmiAmount + 1));
                                            }
                                        })
                                .create();
    
                        // Show AlertDialog
                        alertDialog.show();
    
                    }
    
    
                }
    
            } catch (Exception e) {
                // Any exception from validation or calculation is only printed, and the click ends
                // without a dialog.
                e.printStackTrace();
            }
    
        } else if (v.getId() == R.id.tvCalculateTenureProcessingFeeToggleRupees) {
    
            // Update UI
            feeRupeesToggle.setTextColor(getResources().getColor(R.color.black));
            feeRupeesToggle.setTypeface(null, Typeface.BOLD);
            feePercentToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            feePercentToggle.setTypeface(null, Typeface.NORMAL);
            // Clearing first means a value typed in the other unit never carries over. Removing
            // feeWatcher before adding it stops a second copy being registered when Rupees is
            // tapped while already active. The field then takes whole numbers of at most 11
            // characters.
            feeInput.setText("");
            feeInput.removeTextChangedListener(feeWatcher);
            feeInput.addTextChangedListener(feeWatcher);
            feeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            feeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            feeUnit = "Rupees";
    
        } else if (v.getId() == R.id.tvCalculateTenureProcessingFeeTogglePercentage) {
    
            // Update UI
            feePercentToggle.setTextColor(getResources().getColor(R.color.black));
            feePercentToggle.setTypeface(null, Typeface.BOLD);
            feeRupeesToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
            feeRupeesToggle.setTypeface(null, Typeface.NORMAL);
            feeInput.setText("");
            // In percentage mode the watcher stays detached, so the fee text is not passed through
            // it. Decimals are allowed, with at most 5 characters, such as "12.75".
            feeInput.removeTextChangedListener(feeWatcher);
            feeInput.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            feeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            feeUnit = "Percentage";
    
        }
    
    }
    
    
    @Override
    public void onAttach(Context context) {
        
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a FragmentActivity.
        activity = (FragmentActivity) context;
        
    }
    
    
}
