/*
 * Provides a loan eligibility form that checks net monthly income, existing EMI, rate of interest
 * and tenure as the user types. On Calculate, it passes the values to LoanEligibilityCalculator
 * and opens a detail screen with the resulting model. onCreateView binds the views, fills in
 * defaults and attaches one text watcher per field; each watcher shows or clears an inline error
 * and sets one of four shared error flags. onClick reads those flags, switches the tenure unit
 * between months and years with conversion, and runs the final checks before launching the detail
 * activity. The host activity stored in onAttach is used for the keyboard, the calculator, the
 * Intent and the result code.
 */
package incometax;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.LoanEligibilityCalculationDetailActivity;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.LoanEligibilityModel;

import app.ui.CursorEndTextWatcher;
import app.util.AppUtils;
import app.util.LoanEligibilityCalculator;

import java.text.DecimalFormat;

/**
 * One click listener serves three views, and onClick tells them apart by view id.
 */
public class LoanEligibilityFragment extends Fragment implements View.OnClickListener
{

    private View rootView;
    /**
     * Host activity, cast in onAttach; it stays null until the fragment is attached.
     */
    private FragmentActivity activity;
    private Fragment parentFragment;
    private DecimalFormat integerFormat;
    private DecimalFormat decimalFormat;
    private TextInputEditText netMonthlyIncomeInput;
    private TextInputEditText existingEmiInput;
    private EditText rateOfInterestInput;
    private TextInputEditText loanTenureInput;
    private TextInputLayout netMonthlyIncomeLayout;
    private TextInputLayout existingEmiLayout;
    private TextInputLayout rateOfInterestLayout;
    private TextInputLayout loanTenureLayout;
    private AppCompatTextView tenureMonthsToggle, tenureYearsToggle;
    private AppCompatTextView tenureMaxText;
    private CustomTextView calculateButton;
    /**
     * Either "Months" or "Years", compared ignoring case. The tenure watcher's limit, both toggle
     * conversions and the final conversion to months all read it, so it must be changed before the
     * tenure text is rewritten.
     */
    private String tenureUnit = "Months";
    private LoanEligibilityModel eligibilityModel;

    /**
     * Finds each input and layout and fills in defaults: income 10,000, EMI 0, rate 12 and tenure
     * 36, which matches the initial months unit. It also registers this fragment for both unit
     * toggles and Calculate. The defaults are set before onCreateView attaches the watchers, so
     * they are not validated and every error flag starts false.
     */
    private void bindViews(View currentView)
    {
        netMonthlyIncomeInput = currentView.findViewById(R.id.etEligibilityNetMonthlyIncome);
        netMonthlyIncomeLayout = currentView.findViewById(R.id.llEligibilityNetMonthlyIncome);
        netMonthlyIncomeInput.setText("10,000");
        existingEmiInput = currentView.findViewById(R.id.etEligibilityExistingEmi);
        existingEmiLayout = currentView.findViewById(R.id.llEligibilityExistingEmi);
        existingEmiInput.setText(String.valueOf(0));
        rateOfInterestInput = currentView.findViewById(R.id.etEligibilityRateOfInterest);
        rateOfInterestLayout = currentView.findViewById(R.id.llEligibilityRateOfInterest);
        rateOfInterestInput.setText(String.valueOf(12));
        loanTenureInput = currentView.findViewById(R.id.etEligibilityLoanTenure);
        loanTenureInput.setText(String.valueOf(36));
        loanTenureLayout = currentView.findViewById(R.id.llEligibilityLoanTenure);
        tenureMonthsToggle = currentView.findViewById(R.id.tvEligibilityTenureToggleMonths);
        tenureMonthsToggle.setOnClickListener(this);
        tenureYearsToggle = currentView.findViewById(R.id.tvEligibilityTenureToggleYears);
        tenureYearsToggle.setOnClickListener(this);
        tenureMaxText = currentView.findViewById(R.id.tvLoanEligibilityTenureMax);
        calculateButton = currentView.findViewById(R.id.ctvEligibilityCalculate);
        calculateButton.setOnClickListener(this);
    }

    /**
     * Creates the fragment with no arguments bundle; all state is set up in onAttach and
     * onCreateView.
     */
    public static LoanEligibilityFragment newInstance()
    {
        LoanEligibilityFragment fragment = new LoanEligibilityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_loan_eligibility_calculation, container, false);
        bindViews(rootView);
        // DecimalFormat uses only the last grouping interval, so this pattern groups in threes,
        // and 1234567 formats as 1,234,567.
        integerFormat = new DecimalFormat("#,##,##,##,###");
        decimalFormat = new DecimalFormat("#,##,##,##,###.##");
        // Replaced on each successful Calculate by the calculator's result.
        eligibilityModel = new LoanEligibilityModel();
        netMonthlyIncomeInput.requestFocus();

        // EMI is revalidated when the EMI text changes and again when the income changes.
        final CursorEndTextWatcher.TextUpdateCallback existingEmiCallback = new CursorEndTextWatcher.TextUpdateCallback()
        {
            @Override
            public void onTextUpdated(TextInputEditText editText)
            {
                try
                {
                    String amount = existingEmiInput.getText().toString().replaceAll(",", "").trim();
                    String currentText = netMonthlyIncomeInput.getText()
                            .toString()
                            .trim();
                    // The EMI ceiling is 55% of income less one. For an income of 10000 it is
                    // 5499, so an EMI of 5499 passes and 5500 is flagged. Calculate repeats the
                    // same formula.
                    double netIncomePercentage = AppUtils.parseAmount(currentText) * 0.55 - 1;
                    // An empty EMI leaves the layout and the flag as they were.
                    if (!TextUtils.isEmpty(amount))
                    {

                        // A decimal EMI such as "12.5" is read the same way as on Calculate.
                        double existingAmount = AppUtils.parseAmount(amount);
                        // The absolute cap of 275000 is tested first, so an EMI above it shows
                        // that message even when it also breaks the income rule.
                        if (existingAmount > 275000)
                        {
                            existingEmiLayout.setErrorEnabled(true);
                            existingEmiLayout.setError(getString(R.string.maximum_amount_is_275000));
                            existingEmiError = true;
                        }
                        else if (existingAmount > netIncomePercentage)
                        {
                            existingEmiLayout.setErrorEnabled(true);
                            existingEmiLayout.setError(getString(R.string.existin_emi_should_not_be_greater_than_55_per_of_net_monthly_income));
                            existingEmiError = true;
                        }
                        else
                        {
                            existingEmiLayout.setErrorEnabled(false);
                            existingEmiError = false;
                        }
                        int percentage = (int) (existingAmount / 500);
                    }
                }
                catch (Exception e)
                {
                    // A parse failure is only logged, and existingEmiError keeps its previous
                    // value.
                    e.printStackTrace();
                }
            }
        };
        existingEmiInput.addTextChangedListener(new CursorEndTextWatcher(existingEmiInput, existingEmiCallback));

        netMonthlyIncomeInput.addTextChangedListener(new CursorEndTextWatcher(netMonthlyIncomeInput, new CursorEndTextWatcher.TextUpdateCallback()
        {
            @Override
            public void onTextUpdated(TextInputEditText editText)
            {
                try
                {
                    // The grouping commas, as in the default "10,000", are removed before the
                    // parse.
                    String currentText = netMonthlyIncomeInput.getText()
                            .toString()
                            .replaceAll(",", "")
                            .trim();
                    // An empty income skips both the income check and the EMI recheck, leaving
                    // earlier errors in place.
                    if (!TextUtils.isEmpty(currentText))
                    {
                        // A decimal income such as "12.5" is read the same way as on Calculate.
                        double income = AppUtils.parseAmount(currentText);
                        // Incomes above 500000 are flagged; exactly 500000 passes.
                        if (income > 500000)
                        {
                            netMonthlyIncomeLayout.setErrorEnabled(true);
                            netMonthlyIncomeLayout.setError("\nMaximum amount is 5,00,000");
                            netIncomeError = true;
                        }
                        else
                        {
                            netMonthlyIncomeLayout.setErrorEnabled(false);
                            netIncomeError = false;
                        }
                        int percentage = (int) (income / 500);
                        // Rechecks the EMI against the new income. Raising income from 8000 to
                        // 10000 lifts the ceiling from 4399 to 5499, which can clear an EMI error
                        // without the EMI field being touched.
                        existingEmiCallback.onTextUpdated(existingEmiInput);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }));

        // The rate is checked in onTextChanged, so the limit is applied on every keystroke. A rate
        // above 20 sets the flag, and exactly 20 passes.
        rateOfInterestInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

                try
                {
                    String interest = rateOfInterestInput.getText()
                            .toString()
                            .trim();
                    if (!TextUtils.isEmpty(interest))
                    {
                        double rate = AppUtils.parseAmount(interest);
                        if (rate > 20)
                        {
                            rateOfInterestLayout.setErrorEnabled(true);
                            rateOfInterestLayout.setError(getString(R.string.maximum_rate_of_interest_is_20));
                            rateOfInterestError = true;
                        }
                        else
                        {
                            rateOfInterestLayout.setErrorEnabled(false);
                            rateOfInterestError = false;
                        }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        loanTenureInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
                try
                {
                    String tenure = loanTenureInput.getText()
                            .toString()
                            .trim();

                    if (!TextUtils.isEmpty(tenure))
                    {
                        // Integer.parseInt rejects decimals such as "2.5"; the exception is caught
                        // and tenureError keeps its old value.
                        int loanTenure = Integer.parseInt(tenure);
                        // The limit depends on the unit in force when the text changes: over 300
                        // is flagged in months and over 25 in years. So 30 passes in months but is
                        // flagged in years.
                        if (loanTenure > 300 && tenureUnit.equalsIgnoreCase("Months"))
                        {
                            loanTenureLayout.setErrorEnabled(true);
                            loanTenureLayout.setError(getString(R.string.maximum_months_is_300));
                            tenureError = true;
                        }
                        else if (loanTenure > 25 && tenureUnit.equalsIgnoreCase("Years"))
                        {
                            loanTenureLayout.setErrorEnabled(true);
                            loanTenureLayout.setError(getString(R.string.maximum_years_is_25));
                            tenureError = true;
                        }
                        else
                        {
                            loanTenureLayout.setErrorEnabled(false);
                            tenureError = false;
                        }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        return rootView;

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Dispatches on the clicked view's id. The two tenure toggles restyle themselves and convert
     * the tenure text, while Calculate validates everything and launches the detail screen.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.tvEligibilityTenureToggleMonths)
        {
            try
            {
                // The selected unit is drawn black and bold, and the other one grey and normal.
                tenureMonthsToggle.setTextColor(getResources().getColor(R.color.black));
                tenureMonthsToggle.setTypeface(null, Typeface.BOLD);
                tenureYearsToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
                tenureYearsToggle.setTypeface(null, Typeface.NORMAL);
                boolean wasYears = tenureUnit.equalsIgnoreCase("Years");
                // tenureUnit is updated before setText, so the tenure watcher fired by the new
                // text checks against the months limit. For example, 25 years becomes 300 months
                // and passes, while 26 becomes 312 and is flagged.
                tenureUnit = "Months";
                tenureMaxText.setText(getString(R.string.max_300_months));
                // An empty or non-integer tenure throws here, and the catch leaves the text
                // unchanged, although the styling and unit have already switched.
                int months = Math.round(Integer.parseInt(loanTenureInput.getText()
                        .toString()));
                // A tenure in years is converted, so 3 becomes 36 months; one already in months
                // stays as it is.
                if (wasYears)
                    months = months * 12;
                loanTenureInput.setText(String.valueOf(months));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else if (view.getId() == R.id.tvEligibilityTenureToggleYears)
        {
            try
            {
                tenureYearsToggle.setTextColor(getResources().getColor(R.color.black));
                tenureYearsToggle.setTypeface(null, Typeface.BOLD);
                tenureMonthsToggle.setTextColor(getResources().getColor(R.color.md_grey_700));
                tenureMonthsToggle.setTypeface(null, Typeface.NORMAL);
                boolean wasYears = tenureUnit.equalsIgnoreCase("Years");
                // As with months, the unit is switched before the text is replaced, so the watcher
                // applies the 25-year limit to the converted value.
                tenureUnit = "Years";
                tenureMaxText.setText(R.string.max_25_years);
                // The existing tenure is read as months and converted to whole years. For
                // example, 36 / 12 = 3, and 298 becomes 24.83, which rounds to 25.
                int months = (int) Math.round(Integer.parseInt(loanTenureInput.getText().toString()) / 12d);
                // When the unit was already years, the text is left as it is, although it is still
                // parsed above. A tenure of 306 months gives 25.5, which rounds to 26, and the
                // watcher then flags it against the 25-year limit.
                if (!wasYears)
                    loanTenureInput.setText(String.valueOf(months));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (view.getId() == R.id.ctvEligibilityCalculate)
        {
            try
            {
                // The keyboard is hidden first, so it does not cover the dialog or inline errors
                // that may follow.
                AppUtils.hideKeyboard(activity, view);

                // The four flags hold the last result of the live watchers. If any is set, a
                // single generic alert is shown and none of the checks below run.
                if (netIncomeError || existingEmiError || rateOfInterestError || tenureError)
                {
                    // The dialog is skipped when the context is gone or the host is finishing, but
                    // the method still returns.
                    if (activity != null && !activity.isFinishing() && getContext() != null)
                    {
                        Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.alert))
                                .setMessage(getString(R.string.please_enter_valid_data))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                    return;
                }

                // Empty fields are collected into hasError, so each empty input shows its own
                // message in one pass instead of stopping at the first.
                boolean hasError = false;

                if (TextUtils.isEmpty(netMonthlyIncomeInput.getText().toString()))
                {
                    netMonthlyIncomeLayout.setErrorEnabled(true);
                    netMonthlyIncomeLayout.setError(getString(R.string.enter_net_monthly_income));
                    hasError = true;
                }
                else
                {
                    netMonthlyIncomeLayout.setErrorEnabled(false);
                }

                if (TextUtils.isEmpty(existingEmiInput.getText().toString()))
                {
                    existingEmiLayout.setErrorEnabled(true);
                    existingEmiLayout.setError(getString(R.string.enter_existing_emi));
                    hasError = true;
                }
                else
                {
                    existingEmiLayout.setErrorEnabled(false);
                }

                if (TextUtils.isEmpty(rateOfInterestInput.getText().toString()))
                {
                    rateOfInterestLayout.setErrorEnabled(true);
                    rateOfInterestLayout.setError(getString(R.string.enter_rate_of_interest));
                    hasError = true;
                }

                else
                {

                    // Here the rate is checked against 50. A rate above 20 has already set
                    // rateOfInterestError in the watcher and stopped Calculate at the flag check
                    // above.
                    if (AppUtils.parseAmount(rateOfInterestInput.getText().toString()) > 50)
                    {
                        rateOfInterestLayout.setErrorEnabled(true);
                        rateOfInterestLayout.setError(getString(R.string.enter_rate_of_interest_between_0_to_50));
                        hasError = true;
                    }
                    else
                    {
                        rateOfInterestLayout.setErrorEnabled(false);
                    }
                }

                // Tenure problems return at once, without a dialog, after the messages for the
                // other fields have already been set or cleared.
                if (TextUtils.isEmpty(loanTenureInput.getText().toString()))
                {
                    loanTenureLayout.setErrorEnabled(true);
                    loanTenureLayout.setError(getString(R.string.select_loan_tenure));
                    return;
                }
                else if (Integer.parseInt(loanTenureInput.getText().toString()) > 25 && tenureUnit.equalsIgnoreCase("Years"))
                {
                    loanTenureLayout.setErrorEnabled(true);
                    loanTenureLayout.setError(getString(R.string.tenure_in_years_cannot_be_greater_than_25));
                    return;
                }
                else if (Integer.parseInt(loanTenureInput.getText().toString()) > 300 && tenureUnit.equalsIgnoreCase("Months"))
                {
                    loanTenureLayout.setErrorEnabled(true);
                    loanTenureLayout.setError(getString(R.string.tenure_in_months_cannot_be_greater_than_300));
                    return;
                }

                // Parsing happens only after the tenure checks, so parseInt below always sees a
                // non-empty tenure.
                double netMonthlyIncome = AppUtils.parseAmount(netMonthlyIncomeInput.getText()
                        .toString()
                        .trim());
                double existingEmi = AppUtils.parseAmount(existingEmiInput.getText()
                        .toString()
                        .trim());
                double rateOfInterest = AppUtils.parseAmount(rateOfInterestInput.getText()
                        .toString()
                        .trim());
                int loanTenure = Integer.parseInt(loanTenureInput.getText()
                        .toString()
                        .trim());

                // Uses the same ceiling as the EMI watcher and is repeated here because the live
                // check does not run when the EMI or income text is empty or fails to parse.
                double netIncomePercentage = netMonthlyIncome * 0.55 - 1;
                // When the EMI is over the ceiling, this alert is shown instead of launching,
                // whatever hasError holds.
                if (netIncomePercentage < existingEmi && !TextUtils.isEmpty(existingEmiInput.getText()
                        .toString()))
                {
                    Dialog alertDialog = new AlertDialog.Builder(getContext()).setTitle(getString(R.string.alert))
                            .setCancelable(false)
                            .setMessage(getString(R.string.existin_emi_should_not_be_greater_than_55_per_of_net_monthly_income))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                }
                            })
                            .create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
                else if (!hasError)
                {
                    // The calculator is always given months, so 3 years becomes 36 here; the field
                    // itself keeps showing years.
                    if (tenureUnit.equalsIgnoreCase("Years"))
                    {
                        loanTenure = loanTenure * 12;
                    }

                    // The new model replaces the field and travels to the detail activity as an
                    // Intent extra.
                    eligibilityModel = LoanEligibilityCalculator.createEligibilityModel(activity, netMonthlyIncome, existingEmi, rateOfInterest, loanTenure);
                    Intent intent = new Intent(activity, LoanEligibilityCalculationDetailActivity.class);
                    intent.putExtra("loanEligibilityDetail", eligibilityModel);
                    startActivity(intent);
                    // RESULT_OK is set on the host only after the detail screen has been started.
                    activity.setResult(Activity.RESULT_OK);
                }

            }
            catch (Exception e)
            {
                // Failures in any branch are only logged; the user sees no message for them.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared error flags, written by the text watchers and read by the Calculate branch of
     * onClick; all four start false.
     */
    private boolean netIncomeError = false, existingEmiError = false, rateOfInterestError = false, tenureError = false;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        activity = (FragmentActivity) context;
        // getParentFragment returns null when this fragment is added directly to an activity
        // rather than nested in another fragment.
        parentFragment = getParentFragment();
    }

}
