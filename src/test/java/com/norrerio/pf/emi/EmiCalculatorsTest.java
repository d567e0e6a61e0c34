/*
 * Runs each calculator through the real screens. calculator() opens the EMI screen and picks a
 * calculator, enter() fills fields and taps calculate, dialog() reads the result popup, detail()
 * opens the detail screen, and lastMonth() checks the schedule's final row. Each test chains these
 * helpers in that order and reuses one calculator screen for its second loan, typing new values
 * into the same fields. Assertions compare shown text, so expected values include each screen's
 * rounding and digit grouping. The last test saves a loan through LoanCalculationApi and reads it
 * back from the saved tab.
 */
package com.norrerio.pf.emi;

import static com.norrerio.pf.Screens.follow;
import static com.norrerio.pf.Screens.start;
import static com.norrerio.pf.Screens.waitUntil;
import static com.norrerio.pf.emi.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.EMICalculatorActivity;
import com.norrerio.pf.activities.EMICalculatorDetailActivity;
import com.norrerio.pf.activities.EMISelectedCalculatorActivity;
import com.norrerio.pf.api.LoanCalculationApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import constants.Constants;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.StandIn;

/**
 * The four EMI calculators, each on two loans, from the EMI screen through the result popup to the
 * detail screen, whose monthly schedule must end at a balance of 0. r is the monthly rate (yearly % /
 * 1200), n the months: EMI = P·r·(1+r)^n / ((1+r)^n − 1), P = EMI·((1+r)^n − 1) / (r·(1+r)^n),
 * n = −ln(1 − r·P/EMI) / ln(1+r). (1.0083333)^60 = 1.6453089 (10%, 5 years).
 */
@RunWith(RobolectricTestRunner.class)
public class EmiCalculatorsTest {

    /** The EMI screen, the calculator's row tapped, then Next. */
    static Activity calculator(int row) {
        // Each call starts a new EMI screen. Tapping the row picks the calculator, and
        // ctvCalculateEMI moves on to it.
        Activity emiScreen = start(EMICalculatorActivity.class, null);
        tap(emiScreen, row);
        tap(emiScreen, R.id.ctvCalculateEMI);
        // follow returns the activity that the EMI screen started, which must be an
        // EMISelectedCalculatorActivity.
        return follow(emiScreen, EMISelectedCalculatorActivity.class);
    }

    /** Fills the fields in the order given (id, text; a text of null taps the id instead), then calculates. */
    static void enter(Activity calculator, int calculate, Object... fields) {
        // Walks the arguments two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last id.
        for (int i = 0; i < fields.length; i += 2) {
            // Toggles are listed before the values they affect. monthsBecomeYearsByTwelve shows
            // that the Years toggle converts a tenure already typed, so typing "20" first would
            // turn it into 20/12.
            if (fields[i + 1] == null) {
                tap(calculator, (Integer) fields[i]);
            } else {
                type(calculator, (Integer) fields[i], (String) fields[i + 1]);
            }
        }
        // Calculate is tapped only once every field is set.
        tap(calculator, calculate);
    }

    /** "View detail" in the popup: the detail screen. */
    static Activity detail(Activity calculator, int viewDetail) {
        // The view-detail button is inside the result popup, not the calculator screen, so it is
        // found through dialog().
        tap(dialog(), viewDetail);
        return follow(calculator, EMICalculatorDetailActivity.class);
    }

    /** The last month of the detail screen's monthly schedule, which leaves a balance of 0. */
    static View lastMonth(Activity detail) {
        // Switches the schedule to monthly, so each row is one month and the last row is the final
        // payment.
        tap(detail, R.id.tvEMICalcPaymentScheduleToggleMonthly);
        RecyclerView schedule = detail.findViewById(R.id.recEMISchedule);
        int last = schedule.getAdapter().getItemCount() - 1;
        // Scrolling alone does not lay out the row. Idling the main looper lets the RecyclerView
        // bind it, otherwise findViewHolderForAdapterPosition would return null.
        schedule.scrollToPosition(last);
        shadowOf(Looper.getMainLooper()).idle();
        View row = schedule.findViewHolderForAdapterPosition(last).itemView;
        // A balance of 0.00 in the last row means the schedule repays the whole loan.
        assertEquals("0.00", text(row, R.id.tvEMIScheduleItemBalance));
        return row;
    }

    @Test
    public void emi() {
        Activity emi = calculator(R.id.llCalculateEMI);
        enter(emi, R.id.ctvEMILoanDetails, R.id.etEMICalculateAmount, "500000", R.id.etEMICalculateTenure, "60",
                R.id.etEMICalculateProcessingFee, "5000");
        // The interest field is left empty, so calculating must set its error and open no popup.
        assertEquals("Enter interest rate", error(emi, R.id.txtInputEMICalculateInterest));
        assertNull(dialog());
        // From January 2025, so the 60th month is December 2029.
        ((Spinner) emi.findViewById(R.id.spnEMICalculateLoanStartsFromMonth)).setSelection(0);
        ((Spinner) emi.findViewById(R.id.spnEMICalculateLoanStartsFromYear)).setSelection(25);
        // Only the interest is added. The amount, tenure, fee and start month typed or chosen
        // earlier stay in place.
        enter(emi, R.id.ctvEMILoanDetails, R.id.etEMICalculateInterest, "10");
        // 500000 × 0.0083333 × 1.6453089 / 0.6453089 = 10623.52
        assertEquals("₹ 10,624", text(dialog(), R.id.tvEMIResultEMIAmount));
        Activity detail = detail(emi, R.id.ctvViewEMIResultDetail);
        assertEquals("₹10,623.52", text(detail, R.id.tvEMICalcPaymentSummaryMonthlyEMI));
        // interest 60 × 10623.5224 − 500000 = 137411.34; with the fee 5000 the total is 642411.34, of which
        // the principal is 77.83% and the fee 0.78%
        assertEquals("₹137,411.34", text(detail, R.id.tvEMICalcPaymentSummaryInterestAmount));
        assertEquals("₹642,411.34", text(detail, R.id.tvEMICalcPaymentSummaryTotalAmount));
        assertEquals("77.83%", text(detail, R.id.tvEMICalcPaymentSummaryPrincipalPercentage));
        assertEquals("0.78%", text(detail, R.id.tvEMICalcPaymentSummaryProcessingFeePercentage));
        assertEquals("Dec 2029", text(lastMonth(detail), R.id.tvEMIScheduleItemMonth));
        // Recreated, as after a rotation: the pages the system restores still show the loan, with no error.
        Activity recreated = Robolectric.buildActivity(EMICalculatorDetailActivity.class, detail.getIntent()).setup().recreate().get();
        assertNull(dialog());
        assertEquals("₹10,623.52", text(recreated, R.id.tvEMICalcPaymentSummaryMonthlyEMI));
        // The recreated screen must still end its schedule in December 2029 with a balance of 0.
        assertEquals("Dec 2029", text(lastMonth(recreated), R.id.tvEMIScheduleItemMonth));

        // 20 years = 240 months at 8.5%, from January 2025 still: r = 0.0070833, (1+r)^240 = 5.4412426:
        // 1200000 × 0.0070833 × 5.4412426 / 4.4412426 = 10413.88
        enter(emi, R.id.ctvEMILoanDetails, R.id.tvEMICalculateTenureToggleYears, null, R.id.etEMICalculateAmount, "1200000",
                R.id.etEMICalculateInterest, "8.5", R.id.etEMICalculateTenure, "20", R.id.etEMICalculateProcessingFee, "10000");
        // 10413.88 is rounded to 10,414 in the popup.
        assertEquals("₹ 10,414", text(dialog(), R.id.tvEMIResultEMIAmount));
        // 240 months from January 2025 is January 2025 plus 239 months, that is 19 years and 11
        // months, which ends in December 2044.
        assertEquals("Dec 2044", text(lastMonth(detail(emi, R.id.ctvViewEMIResultDetail)), R.id.tvEMIScheduleItemMonth));
    }

    @Test
    public void loanAmount() {
        Activity amount = calculator(R.id.llCalculateAmount);
        enter(amount, R.id.ctvAmountLoanDetail, R.id.etCalculateAmountInterest, "10", R.id.etCalculateAmountTenure, "60",
                R.id.etCalculateAmountProcessingFee, "0");
        // The EMI is left empty, so its error must show and no popup may open.
        assertEquals("Enter EMI", error(amount, R.id.txtInputCalculateAmountEMI));
        assertNull(dialog());
        // 10000 × 0.6453089 / (0.0083333 × 1.6453089) = 470653.69
        enter(amount, R.id.ctvAmountLoanDetail, R.id.etCalculateAmountEMI, "10000");
        // 470653.69 is rounded to 470,654 for the popup.
        assertEquals("₹ 470,654", text(dialog(), R.id.tvLoanAmountResultEMIAmount));
        lastMonth(detail(amount, R.id.ctvViewAmountResultDetail));

        // 15 years = 180 months at 9%: r = 0.0075, (1+r)^180 = 3.8380433:
        // 15000 × 2.8380433 / (0.0075 × 3.8380433) = 1478901.13
        enter(amount, R.id.ctvAmountLoanDetail, R.id.tvCalculateAmountTenureToggleYears, null,
                R.id.tvCalculateAmountProcessingFeeTogglePercentage, null, R.id.etCalculateAmountEMI, "15000",
                R.id.etCalculateAmountInterest, "9", R.id.etCalculateAmountTenure, "15", R.id.etCalculateAmountProcessingFee, "1.5");
        // With the percentage toggle, the fee of 1.5 is a percentage, not rupees. The asserted
        // amount is the formula's 1478901.13 rounded.
        assertEquals("₹ 1,478,901", text(dialog(), R.id.tvLoanAmountResultEMIAmount));
        lastMonth(detail(amount, R.id.ctvViewAmountResultDetail));
    }

    @Test
    public void interestRate() {
        Activity rate = calculator(R.id.llCalculateInterest);
        enter(rate, R.id.ctvInterestRateLoanDetail, R.id.etCalculateInterestRateEMI, "10624",
                R.id.etCalculateInterestRateTenure, "60", R.id.etCalculateInterestRateProcessingFee, "0");
        // The amount is left empty, so its error must show and no popup may open.
        assertEquals("Enter amount", error(rate, R.id.txtInputCalculateInterestRateAmount));
        assertNull(dialog());
        // At 10% the EMI of 500000 over 60 months is 10623.52, so an EMI of 10624 means 10.00%.
        enter(rate, R.id.ctvInterestRateLoanDetail, R.id.etCalculateInterestRateAmount, "500000");
        // An EMI of 10624 is only 0.48 above the EMI at 10%, so the rate shown to two decimals is
        // 10.00%.
        assertEquals("10.00%", text(dialog(), R.id.tvInterestRateResultRate));
        lastMonth(detail(rate, R.id.ctvInterestRateResultDetail));

        // At 8.76% (r = 0.0073, (1+r)^180 = 3.7033104): 1200000 × 0.0073 × 3.7033104 / 2.7033104 = 12000.47
        enter(rate, R.id.ctvInterestRateLoanDetail, R.id.tvCalculateInterestRateTenureToggleYears, null,
                R.id.etCalculateInterestRateAmount, "1200000", R.id.etCalculateInterestRateEMI, "12000",
                R.id.etCalculateInterestRateTenure, "15", R.id.etCalculateInterestRateProcessingFee, "5000");
        // 12000 is within 0.47 of the EMI at 8.76%, so the rate rounds to 8.76%.
        assertEquals("8.76%", text(dialog(), R.id.tvInterestRateResultRate));
        lastMonth(detail(rate, R.id.ctvInterestRateResultDetail));
    }

    @Test
    public void tenure() {
        Activity tenure = calculator(R.id.llCalculateTenure);
        enter(tenure, R.id.ctvTenureLoanDetail, R.id.etCalculateTenureAmount, "500000", R.id.etCalculateTenureInterest, "10",
                R.id.etCalculateTenureEMI, "15000");
        // The processing fee is left empty, so its error must show and no popup may open.
        assertEquals("Enter processing fee", error(tenure, R.id.txtInputCalculateTenureProcessingFee));
        assertNull(dialog());
        // −ln(1 − 0.0083333 × 500000 / 15000) / ln(1.0083333) = 0.3254224 / 0.0082988 = 39.21 months: 39 full
        // EMIs and a smaller 40th payment (3181.55 principal + 26.51 interest)
        enter(tenure, R.id.ctvTenureLoanDetail, R.id.etCalculateTenureProcessingFee, "0");
        // 39.21 months is shown as 39 whole months, and 39 = 3 × 12 + 3 gives "3y 3m".
        assertEquals("39 Months", text(dialog(), R.id.tvTenureResultTenureInMonth));
        assertEquals("3y 3m", text(dialog(), R.id.tvTenureResultTenure));
        View last = lastMonth(detail(tenure, R.id.ctvTenureResultDetail));
        // The final row is the part payment: 3181.55 × 0.0083333 = 26.51, the interest on the
        // balance left after 39 EMIs.
        assertEquals("3,181.55", text(last, R.id.tvEMIScheduleItemPrincipal));
        assertEquals("26.51", text(last, R.id.tvEMIScheduleItemInterest));

        // −ln(1 − 0.0070833 × 1200000 / 20000) / ln(1.0070833) = 0.5533852 / 0.0070584 = 78.40 months
        enter(tenure, R.id.ctvTenureLoanDetail, R.id.tvCalculateTenureProcessingFeeTogglePercentage, null,
                R.id.etCalculateTenureAmount, "1200000", R.id.etCalculateTenureInterest, "8.5",
                R.id.etCalculateTenureEMI, "20000", R.id.etCalculateTenureProcessingFee, "2");
        // 78.40 months is shown as 78, and 78 = 6 × 12 + 6 gives "6y 6m". The 2 is read as a
        // percentage fee because of the toggle listed first.
        assertEquals("78 Months", text(dialog(), R.id.tvTenureResultTenureInMonth));
        assertEquals("6y 6m", text(dialog(), R.id.tvTenureResultTenure));
        lastMonth(detail(tenure, R.id.ctvTenureResultDetail));
    }

    /** The Years toggle divides the months by 12 in each calculator with a tenure: 480 months are 40 years. */
    @Test
    public void monthsBecomeYearsByTwelve() {
        // Each row holds the calculator's row id, its tenure field and its Years toggle. The
        // tenure calculator takes no tenure, so it has no row here.
        int[][] calculators = {
                {R.id.llCalculateEMI, R.id.etEMICalculateTenure, R.id.tvEMICalculateTenureToggleYears},
                {R.id.llCalculateAmount, R.id.etCalculateAmountTenure, R.id.tvCalculateAmountTenureToggleYears},
                {R.id.llCalculateInterest, R.id.etCalculateInterestRateTenure, R.id.tvCalculateInterestRateTenureToggleYears}};
        for (int[] ids : calculators) {
            Activity calculator = calculator(ids[0]);
            type(calculator, ids[1], "480");
            tap(calculator, ids[2]);
            // 480 / 12 = 40 is shown with no decimals.
            assertEquals("40", text(calculator, ids[1]));
        }
    }

    /** An EMI too small to repay the loan gives no result: no rate, and no tenure below the 999-month EMI. */
    @Test
    public void emiTooSmallIsRefused() {
        Activity rate = calculator(R.id.llCalculateInterest);
        // 60 × 8000 = 480000 repays less than 500000
        enter(rate, R.id.ctvInterestRateLoanDetail, R.id.etCalculateInterestRateAmount, "500000",
                R.id.etCalculateInterestRateEMI, "8000", R.id.etCalculateInterestRateTenure, "60",
                R.id.etCalculateInterestRateProcessingFee, "0");
        // The rejection comes as a dialog whose android.R.id.message text begins with the
        // invalid-values notice.
        assertTrue(text(dialog(), android.R.id.message).startsWith("The entered values are invalid"));

        Activity tenure = calculator(R.id.llCalculateTenure);
        // r = 0.0083333, (1+r)^999 = 3985.84: 500000 × 0.0083333 × 3985.84 / 3984.84 = 4167.71
        enter(tenure, R.id.ctvTenureLoanDetail, R.id.etCalculateTenureAmount, "500000", R.id.etCalculateTenureInterest, "10",
                R.id.etCalculateTenureEMI, "4000", R.id.etCalculateTenureProcessingFee, "0");
        // 4000 is below 4167.71, the EMI that repays the loan in 999 months, so the message names
        // that minimum.
        assertTrue(text(dialog(), android.R.id.message).startsWith("Please enter EMI more then ₹ 4167.71"));
    }

    /** The saved tab lists the signed-in member's saved loans (one saved here through LoanCalculationApi). */
    @Test
    public void savedLoansOfTheSignedInMember() throws Exception {
        // Called only so that the shared server is set up before the save request.
        StandIn.shared();
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the token and profile id at once, before EMICalculatorActivity starts
        // and reads them.
        app.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE).edit()
                .putString("Prefs_userToken", "token-emi").putString("Prefs_profileId", "emi-member").commit();
        Activity emiScreen = start(EMICalculatorActivity.class, null);
        // The static token is set to the same value as the one stored in preferences.
        Constants.userToken = "token-emi";
        List<String> saved = new ArrayList<>();
        // The saved tab later shows the 2500000 amount and the 21000 EMI from these arguments,
        // formatted with grouping commas.
        LoanCalculationApi.addLoanCalculation(app, "Local Member", "emi-member", "Home loan", "High", "House", "Up", "No",
                "Salaried", "Flat", 2500000d, 90000d, 21000d, 35, 1080000d, "No", new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        saved.add(response.body());
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        saved.add(t.toString());
                    }
                });
        // Polls until either callback has added its text. A failure would be added too, and would
        // then fail the check below.
        waitUntil(() -> !saved.isEmpty());
        assertEquals("Your loan calculation has been saved.", saved.get(0));

        tap(emiScreen, R.id.atvEMISavedCalculations);
        RecyclerView list = emiScreen.findViewById(R.id.recEMICalculateSavedList);
        // Exactly one row must appear for emi-member: the loan saved above.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Home loan", text(list.getChildAt(0), R.id.tvSavedLoanType));
        // The amount is shown with grouping commas and no decimals.
        assertEquals("Loan amount : ₹ 2,500,000", text(list.getChildAt(0), R.id.tvSavedLoanAmount));
        assertEquals("EMI : ₹ 21,000", text(list.getChildAt(0), R.id.tvSavedLoanEMI));
    }
}

