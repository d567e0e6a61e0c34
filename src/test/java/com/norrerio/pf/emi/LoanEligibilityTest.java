/*
 * Drives the loan eligibility calculator through Robolectric and checks its screens against
 * hand-computed figures. Each case types the four inputs and taps Calculate, then follows the
 * detail screen that the tap starts and reads its text views; calculate and save are the shared
 * steps for that. Saving needs a signed-in member, so the first test writes a token and profile id
 * into shared preferences before the calculator starts. The cases cover a missing rate, two saved
 * results and their listing, the existing-EMI error with a zero rate, and the tenure unit toggles.
 */
package com.norrerio.pf.emi;

import static com.norrerio.pf.Screens.follow;
import static com.norrerio.pf.Screens.start;
import static com.norrerio.pf.Screens.waitUntil;
import static com.norrerio.pf.emi.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.LoanEligibilityActivity;
import com.norrerio.pf.activities.LoanEligibilityCalculationDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * Loan eligibility: the largest loan whose EMI is 55% of the income less the existing EMI,
 * L = M·((1+r)^n − 1) / (r·(1+r)^n), r = rate / 1200, n months; saved for the signed-in member and
 * listed in the saved tab.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanEligibilityTest {

    /** The calculator filled in and Calculate tapped: the result screen. */
    static Activity calculate(Activity screen, String income, String emi, String rate, String tenure) {
        // All four fields are filled before the tap, because Calculate reads them together; the
        // tenure is taken in whichever unit the toggles last chose, months unless Years was
        // tapped, as the first test's 36 showing as 3y bears out.
        type(screen, R.id.etEligibilityNetMonthlyIncome, income);
        type(screen, R.id.etEligibilityExistingEmi, emi);
        type(screen, R.id.etEligibilityRateOfInterest, rate);
        type(screen, R.id.etEligibilityLoanTenure, tenure);
        tap(screen, R.id.ctvEligibilityCalculate);
        // Returns the activity started from the calculator by the tap, so callers can read the
        // result screen's views and later tap Save on it.
        return follow(screen, LoanEligibilityCalculationDetailActivity.class);
    }

    /** Save, as the signed-in member: the server's message, then back to the calculator. */
    static void save(Activity result) throws InterruptedException {
        tap(result, R.id.ctvSaveCalculation);
        // The save reaches the server, so the wait polls until a dialog is showing and its message
        // contains "saved"; dialog() gives null while none is up, which keeps text() from reading
        // a missing view.
        waitUntil(() -> dialog() != null && text(dialog(), android.R.id.message).contains("saved"));
        // button1 is the dialog's positive button; dismissing it must finish the result screen,
        // and the check below makes sure of that before the next calculation starts from the
        // calculator.
        tap(dialog(), android.R.id.button1);
        assertEquals(true, result.isFinishing());
    }

    @Test
    public void twoIncomesCalculatedSavedAndListed() throws Exception {
        // StandIn.shared() runs before any screen starts or the preferences are written.
        StandIn.shared();
        // The token and profile id under these keys make the calculator treat this as a signed-in
        // member; commit writes them at once, so they are in place when the activity is created on
        // the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE).edit()
                .putString("Prefs_userToken", "token-eligibility").putString("Prefs_profileId", "eligibility-member").commit();
        Activity screen = start(LoanEligibilityActivity.class, null);
        // An empty rate with Calculate tapped puts an error on the rate's layout and starts no
        // activity, which getNextStartedActivity returning null confirms.
        type(screen, R.id.etEligibilityRateOfInterest, "");
        tap(screen, R.id.ctvEligibilityCalculate);
        assertEquals("Enter rate of interest", error(screen, R.id.llEligibilityRateOfInterest));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // M = 0.55 × 50000 − 5000 = 22500, r = 0.01, (1.01)^36 = 1.4307688: L = 22500 × 0.4307688 / 0.014307688
        // = 677418.86; its EMI is 22500, interest 36 × 22500 − 677418.86 = 132581.14
        Activity result = calculate(screen, "50000", "5000", "12", "36");
        // Figures show in whole rupees: 677418.86 rounds to 677,419 and the interest 132581.14 to
        // 132,581.
        assertEquals("₹ 677,419", text(result, R.id.tvLoanEligibilityResultLoanAmount));
        assertEquals("₹ 22,500", text(result, R.id.tvLoanEligibilityResultLoanEMI));
        assertEquals("₹ 132,581", text(result, R.id.tvLoanEligibilityResultLoanInterestAmount));
        // The 36 months entered without a toggle are shown as three years.
        assertEquals("3y", text(result, R.id.tvLoanEligibilityResultTenure));
        save(result);

        // 20 years = 240 months. M = 0.55 × 80000 − 10000 = 34000, r = 0.0075, (1.0075)^240 = 6.0091515:
        // L = 34000 × 5.0091515 / 0.0450686 = 3778928.44; interest 240 × 34000 − 3778928.44 = 4381071.56
        tap(screen, R.id.tvEligibilityTenureToggleYears);
        Activity second = calculate(screen, "80000", "10000", "9", "20");
        assertEquals("₹ 3,778,928", text(second, R.id.tvLoanEligibilityResultLoanAmount));
        assertEquals("₹ 34,000", text(second, R.id.tvLoanEligibilityResultLoanEMI));
        // 4381071.56 rounds up to 4,381,072.
        assertEquals("₹ 4,381,072", text(second, R.id.tvLoanEligibilityResultLoanInterestAmount));
        save(second);

        // The saved tab loads both saves; the wait holds until the list has its adapter and two
        // rows, and row 1, the second save, holds the 80,000 income.
        tap(screen, R.id.atvLoanSavedCalculations);
        RecyclerView saved = screen.findViewById(R.id.recLoanEligibilitySavedList);
        waitUntil(() -> saved.getAdapter() != null && saved.getChildCount() == 2);
        View row = saved.getChildAt(1);
        assertEquals("Net monthly income : ₹ 80,000", text(row, R.id.tvLoanEligibilitySavedAmount));
        assertEquals("Tenure : 20y", text(row, R.id.tvLoanEligibilitySavedTenure));
        // The rate of 9 is shown with two decimals as 9.00%.
        assertEquals("Interest : 9.00%", text(row, R.id.tvLoanEligibilitySavedInterest));
    }


    /**
     * An EMI over 55% of the income is cleared once a raised income covers it; a zero rate lends
     * the affordable EMI for every month, with no interest.
     */
    @Test
    public void aRaisedIncomeClearsTheEmiErrorAndAZeroRateChargesNoInterest() {
        Activity screen = start(LoanEligibilityActivity.class, null);
        // The EMI error shows from typing alone, with no tap: 6000 is over 0.55 × 10000 = 5500.
        type(screen, R.id.etEligibilityNetMonthlyIncome, "10000");
        type(screen, R.id.etEligibilityExistingEmi, "6000");
        assertEquals("Existing EMI should not be more than 55% of the net monthly income",
                error(screen, R.id.llEligibilityExistingEmi));
        // M = 0.55 × 20000 − 6000 = 5000 for 36 months at 0%: 180000, interest 0
        type(screen, R.id.etEligibilityNetMonthlyIncome, "20000");
        // After income is raised to 20000 the limit is 11000, so the existing 6000 no longer
        // blocks Calculate.
        type(screen, R.id.etEligibilityRateOfInterest, "0");
        type(screen, R.id.etEligibilityLoanTenure, "36");
        tap(screen, R.id.ctvEligibilityCalculate);
        Activity result = follow(screen, LoanEligibilityCalculationDetailActivity.class);
        // At a zero rate the annuity formula is 0 / 0, so the amount is the affordable EMI times
        // the months: 5000 × 36 = 180000.
        assertEquals("₹ 180,000", text(result, R.id.tvLoanEligibilityResultLoanAmount));
        assertEquals("₹ 5,000", text(result, R.id.tvLoanEligibilityResultLoanEMI));
        assertEquals("₹ 0", text(result, R.id.tvLoanEligibilityResultLoanInterestAmount));
    }
    /** The tenure toggles convert only when the unit changes (the months toggle multiplied months by 12). */
    @Test
    public void tenureToggleConvertsOnlyOnAChangeOfUnit() {
        Activity screen = start(LoanEligibilityActivity.class, null);
        // Months is already the unit, so tapping it leaves 36 unchanged rather than multiplying
        // it.
        tap(screen, R.id.tvEligibilityTenureToggleMonths);
        assertEquals("36", text(screen, R.id.etEligibilityLoanTenure));
        tap(screen, R.id.tvEligibilityTenureToggleYears);
        // The second tap on Years is no change of unit, so the 36 is divided by 12 only once,
        // giving 3.
        tap(screen, R.id.tvEligibilityTenureToggleYears);
        assertEquals("3", text(screen, R.id.etEligibilityLoanTenure));
        tap(screen, R.id.tvEligibilityTenureToggleMonths);
        // Switching back to months multiplies by 12: 3 becomes 36.
        assertEquals("36", text(screen, R.id.etEligibilityLoanTenure));
    }
}
