/*
 * Runs the income-tax screens under Robolectric with the slab data fetched at start, and also
 * calls IncomeTaxCalculator.buildTaxResult directly on a model with slabs read from the JSON file.
 * Screen cases pass through openCalculator, which waits for the year spinner to fill and selects
 * index YEAR_2024_25, then type the inputs, tap Calculate and follow the regime rows, history and
 * save-tax screens. Every helper that changes the screen idles the main looper, so each assertion
 * sees the settled UI. Shared static state is touched on purpose: PfMethodChannelUtil's
 * initialized flag and TaxSlabApi's retrofit field, and the latter is put back in a finally block.
 */
package com.norrerio.pf.incometax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;
import com.norrerio.pf.activities.IncomeTaxCalculationHistoryActivity;
import com.norrerio.pf.activities.IncomeTaxResultActivity;
import com.norrerio.pf.activities.IncomeTaxSaveTaxActivity;
import com.norrerio.pf.models.IncomeTaxCalculationResultModel;
import com.norrerio.pf.models.IncomeTaxModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;

import app.bridge.PfMethodChannelUtil;
import app.util.IncomeTaxCalculator;
import standin.StandIn;

/**
 * The income-tax calculator as a member uses it: the slabs come from the stand-in server, the
 * figures are typed into the sections, and the results are read off the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTaxCalculatorTest {

    /**
     * F.Y. 2024-25, the third of the four years the server sends (2017-18, 2023-24, 2024-25,
     * 2025-26), after the spinner's prompt.
     */
    static final int YEAR_2024_25 = 3;

    /**
     * JUnit builds a new instance for each test method, so StandIn.shared() runs before every
     * case.
     */
    public IncomeTaxCalculatorTest() throws Exception {
        StandIn.shared();
    }

    @Test
    public void youngMembersTaxMatchesTheHandComputationUnderEachRegime() throws Exception {
        // openCalculator has already selected the year, so everything typed below is taken under
        // that year's slabs.
        IncomeTaxCalculateActivity calculator = openCalculator();
        type(calculator, R.id.etIncomeTaxStepPersonalDetailsName, "Asha");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryBasicPay, "900000");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryHRA, "360000");
        type(calculator, R.id.etIncomeTaxStepIncomeOtherSourcesAnyOtherIncome, "12000");
        // The standard deduction field is not filled at once, so the test waits until it shows
        // 50,000 before typing the exemptions and deductions.
        Screens.waitUntil(() -> text(calculator, R.id.etIncomeTaxStepExemptionsStandardAllowancePaid).equals("50,000"));
        type(calculator, R.id.etIncomeTaxStepExemptionsHouseRentPaid, "360000");
        type(calculator, R.id.etIncomeTaxStepExemptionsProfessionalTaxPaid, "2500");
        type(calculator, R.id.etIncomeTaxStepDeductionsUnder80cEPFVPF, "108000");
        type(calculator, R.id.etIncomeTaxStepDeductionsUnder80cPPFPensionSchemeSukanyaSamriddhiScheme, "60000");
        type(calculator, R.id.etIncomeTaxStepDeductionsUnder80cNpsEmployeeContrib80ccd1b, "50000");
        type(calculator, R.id.etIncomeTaxStepDeductionsMedicalInsurance80D, "30000");
        type(calculator, R.id.etIncomeTaxStepDeductionsInterestFromSBAccountSec80TTA, "12000");
        type(calculator, R.id.etIncomeTaxStepAdvanceTaxTotalTDS, "50000");
        // Clicking without the Ui helper, so idle() follows to let the totals be written.
        calculator.findViewById(R.id.ctvIncomeTaxCalculate).performClick();
        idle();

        // Old regime, metro: income 9,00,000 + 3,60,000 HRA + 12,000 interest = 12,72,000.
        // Exemptions: HRA least of (3,60,000; rent 3,60,000 - 10% of 9,00,000 = 2,70,000; 50% of
        // 9,00,000) = 2,70,000, standard deduction 50,000, professional tax 2,500 = 3,22,500.
        // Deductions: 80C 1,68,000 capped at 1,50,000, 80CCD(1B) 50,000, 80D 30,000 capped at
        // 25,000, 80TTA 12,000 capped at 10,000 = 2,35,000. Taxable 12,72,000 - 3,22,500 - 2,35,000
        // = 7,14,500. Tax 5% of 2,50,000 = 12,500 + 20% of 2,14,500 = 42,900: 55,400; no rebate
        // above 5,00,000; cess 4% = 2,216; 57,616 - TDS 50,000 = 7,616.
        assertEquals("₹ 7,616", text(calculator, R.id.tvOldRegimeTotal));
        // New regime: 12,72,000 - standard deduction 75,000 = 11,97,000 taxable. Tax 5% of 4,00,000
        // = 20,000 + 10% of 3,00,000 = 30,000 + 15% of 1,97,000 = 29,550: 79,550; cess 3,182;
        // 82,732 - 50,000 = 32,732.
        assertEquals("₹ 32,732", text(calculator, R.id.tvNewRegimeTotal));
        // The difference of the two totals: 32,732 − 7,616 = 25,116.
        assertEquals("You pay ₹ 25,116 less under the old regime.", text(calculator, R.id.tvLesser));

        // Tapping a regime row opens that regime's result screen with the breakdown.
        IncomeTaxResultActivity result = openResult(calculator, R.id.llOldRegime);
        assertEquals("₹ 1,272,000", text(result, R.id.tvIncomeTaxResultTotalIncome));
        assertEquals("- ₹ 322,500", text(result, R.id.tvIncomeTaxResultExemptions));
        assertEquals("- ₹ 235,000", text(result, R.id.tvIncomeTaxResultDeductions));
        assertEquals("₹ 714,500", text(result, R.id.tvIncomeTaxResultTaxableIncome));
        assertEquals("₹ 55,400", text(result, R.id.tvIncomeTaxResultTax));
        assertEquals("- ₹ 50,000", text(result, R.id.tvIncomeTaxResultTaxPaid));
        assertEquals("₹ 7,616", text(result, R.id.tvIncomeTaxResultTaxToBePaid));
        // Row 0 of the cess list holds the 4% cess; row 2 of the slab list holds the 20% band's
        // 42,900 from the computation above.
        assertEquals("+ ₹ 2,216", rowText(result, R.id.recIncomeTaxResultCessData, 0, R.id.tvCessAmount));
        assertEquals("₹ 42,900", rowText(result, R.id.recIncomeTaxResultSlabData, 2, R.id.tvSlabTax));
    }

    @Test
    public void seniorCitizensTaxMatchesTheHandComputationUnderEachRegime() throws Exception {
        IncomeTaxCalculateActivity calculator = openCalculator();
        type(calculator, R.id.etIncomeTaxStepPersonalDetailsName, "Ravi");
        // The hand computation below treats position 2 of the person type spinner as a senior
        // citizen; residence position 1 is set too.
        select(calculator, R.id.spnIncomeTaxStepPersonalDetailsPersonType, 2);
        select(calculator, R.id.spnIncomeTaxStepPersonalDetailsPlaceOfResidance, 1);
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryBasicPay, "600000");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryDA, "120000");
        type(calculator, R.id.etIncomeTaxStepIncomeOtherSourcesAnyOtherIncome, "80000");
        // The wait comes after the income is typed and before the deductions, as in the first
        // case.
        Screens.waitUntil(() -> text(calculator, R.id.etIncomeTaxStepExemptionsStandardAllowancePaid).equals("50,000"));
        type(calculator, R.id.etIncomeTaxStepDeductionsUnder80cInsurancePremium, "50000");
        type(calculator, R.id.etIncomeTaxStepDeductionsMedicalInsurance80D, "60000");
        type(calculator, R.id.etIncomeTaxStepDeductionsInterestFromFDsSec80TTB, "80000");
        type(calculator, R.id.etIncomeTaxStepAdvanceTaxTotalAdvanceTaxPaid, "10000");
        calculator.findViewById(R.id.ctvIncomeTaxCalculate).performClick();
        idle();

        // Old regime, senior citizen: income 6,00,000 + 1,20,000 DA + 80,000 FD interest =
        // 8,00,000; standard deduction 50,000; deductions 80C 50,000, 80D 60,000 capped at 50,000
        // for a senior, 80TTB 80,000 capped at 50,000 = 1,50,000. Taxable 6,00,000. Tax 5% of
        // 2,00,000 above 3,00,000 = 10,000 + 20% of 1,00,000 = 20,000: 30,000; cess 1,200;
        // 31,200 - advance tax 10,000 = 21,200.
        assertEquals("₹ 21,200", text(calculator, R.id.tvOldRegimeTotal));
        // New regime, same slabs for every age: 8,00,000 - 75,000 = 7,25,000 taxable. Tax 5% of
        // 4,00,000 = 20,000 + 10% of 25,000 = 2,500: 22,500, more than the 25,000 above 7,00,000
        // would leave, so no marginal relief; cess 900; 23,400 - 10,000 = 13,400.
        assertEquals("₹ 13,400", text(calculator, R.id.tvNewRegimeTotal));

        // The new-regime row opens that breakdown: tax 22,500 on 7,25,000, and 13,400 still to pay
        // after the advance tax.
        IncomeTaxResultActivity result = openResult(calculator, R.id.llNewRegime);
        assertEquals("₹ 725,000", text(result, R.id.tvIncomeTaxResultTaxableIncome));
        assertEquals("₹ 22,500", text(result, R.id.tvIncomeTaxResultTax));
        assertEquals("₹ 13,400", text(result, R.id.tvIncomeTaxResultTaxToBePaid));
    }

    @Test
    public void anEmptyNameOrZeroBasicPayIsRefused() throws Exception {
        IncomeTaxCalculateActivity calculator = openCalculator();
        // An empty name is refused even with a basic pay entered; the dialog text contains the
        // name-required string.
        type(calculator, R.id.etIncomeTaxStepPersonalDetailsName, "");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryBasicPay, "500000");
        calculator.findViewById(R.id.ctvIncomeTaxCalculate).performClick();
        assertTrue(Screens.dialogText().contains(calculator.getString(R.string.income_tax_calc_name_required_message)));

        type(calculator, R.id.etIncomeTaxStepPersonalDetailsName, "Asha");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryBasicPay, "0");
        // The change to 0 reaches calculatorFragment.incomeTaxModel later than setText, so the
        // test waits for the model before tapping.
        Screens.waitUntil(() -> calculator.calculatorFragment.incomeTaxModel.getBasicPay() == 0);
        calculator.findViewById(R.id.ctvIncomeTaxCalculate).performClick();
        assertTrue(Screens.dialogText().contains(calculator.getString(R.string.please_enter_the_basic_salary_in_the_salary_section)));
        // The refusal leaves the old regime total empty.
        assertEquals("", text(calculator, R.id.tvOldRegimeTotal));
    }

    /** Leaving during the five-second wait for an ad that has not loaded: the wait then ends quietly. */
    @Test
    public void leavingWhileWaitingForTheAdIsQuiet() throws Exception {
        // Only the name and basic pay are needed to get past the checks that the last case showed.
        IncomeTaxCalculateActivity calculator = openCalculator();
        type(calculator, R.id.etIncomeTaxStepPersonalDetailsName, "Meena");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryBasicPay, "800000");
        Screens.waitUntil(() -> text(calculator, R.id.etIncomeTaxStepExemptionsStandardAllowancePaid).equals("50,000"));
        // As under a rewarded-ad setting ("1") whose ad has not loaded.
        calculator.calculatorFragment.adDisplayType = "1";
        // The click begins the wait for the ad instead of showing results.
        calculator.findViewById(R.id.ctvIncomeTaxCalculate).performClick();
        // Back, then Exit: the screen finishes, and the system destroys it.
        calculator.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Destroys the activity as the system would once it has finished.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(calculator);
        // Six seconds of main-looper time pass the five-second wait, so its delayed work runs
        // after the destroy; the case passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
    }

    @Test
    public void theResultIsWrittenAsAPdf() throws Exception {
        // simpleCalculation gives a finished calculation, and its old-regime result screen is the
        // one written out.
        IncomeTaxResultActivity result = openResult(simpleCalculation(), R.id.llOldRegime);
        // The download icon opens a dialog of options; the PDF option is clicked in it.
        result.findViewById(R.id.civDownloadRegime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.civDwnldRegimePdf).performClick();
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the file's path after the "PDF saved at " prefix.
        File pdf = new File(ShadowToast.getTextOfLatestToast().replace("PDF saved at ", ""));
        // The name must start with the year and regime prefix, and a length over 1000 bytes shows
        // the file has content; the name is the failure message.
        assertTrue(pdf.getName(), pdf.getName().startsWith("IncomeTax_2024-25_Old_") && pdf.length() > 1000);
    }

    @Test
    public void aSavedCalculationIsListedEditedUpdatedViewedAndDeleted() throws Exception {
        // The dashboard sets up the Flutter bridge when it starts.
        PfMethodChannelUtil.initialized = false;
        PfMethodChannelUtil.init(RuntimeEnvironment.getApplication());
        IncomeTaxCalculateActivity calculator = simpleCalculation();
        IncomeTaxResultActivity result = openResult(calculator, R.id.llNewRegime);
        result.findViewById(R.id.civDownloadRegime).performClick();
        // The save option sits in the same dialog as the download options.
        ShadowDialog.getLatestDialog().findViewById(R.id.llIncomeTaxResultSaveCalculation).performClick();
        // The save goes over the network, so the wait polls for the saved message in the dialog.
        Screens.waitUntil(() -> Screens.dialogText().contains(calculator.getString(R.string.income_tax_calc_saved_message)));
        // Confirming the dialog finishes the result screen, leaving the calculator on top.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(result.isFinishing());

        // Another calculation: 9,00,000 - 75,000 = 8,25,000 taxable, 20,000 + 12,500 + 1,300 cess
        // - 15,600 = 18,200.
        type(calculator, R.id.etIncomeTaxStepPersonalDetailsName, "Someone else");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryBasicPay, "900000");
        calculator.findViewById(R.id.ctvIncomeTaxCalculate).performClick();
        idle();
        assertEquals("₹ 18,200", text(calculator, R.id.tvNewRegimeTotal));
        IncomeTaxCalculationHistoryActivity history = openHistory(calculator);
        assertEquals("Meena", rowText(history, R.id.rvSavedCalulationFinancialYear, 0, R.id.tvSavedCalculationName));
        assertEquals("Tax to be paid: ₹ 7,800", rowText(history, R.id.rvSavedCalulationFinancialYear, 0, R.id.tvSavedCalculationTax));
        // The edit item sets the history screen's result intent; receiveResult below hands it to
        // the calculator as if the history screen had returned.
        menu(history, R.id.menu_edit);
        shadowOf(calculator).receiveResult(history.getIntent(), Activity.RESULT_OK, shadowOf(history).getResultIntent());
        idle();
        // The saved record is loaded back in: its name and its new-regime total of 7,800 replace
        // the second calculation's.
        assertEquals("Meena", text(calculator, R.id.etIncomeTaxStepPersonalDetailsName));
        assertEquals("₹ 7,800", text(calculator, R.id.tvNewRegimeTotal));
        IncomeTaxResultActivity edited = openResult(calculator, R.id.llNewRegime);
        edited.findViewById(R.id.civDownloadRegime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llIncomeTaxResultSaveCalculation).performClick();
        // Saving a loaded record updates it, so the updated message is awaited rather than the
        // saved one.
        Screens.waitUntil(() -> Screens.dialogText().contains(calculator.getString(R.string.income_tax_calc_updated_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

        history = openHistory(calculator);
        // Still one row after the update, so the save changed the record instead of adding one.
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.rvSavedCalulationFinancialYear)).getChildCount());
        menu(history, R.id.menu_view);
        // Half a second of looper time is run before the result screen is followed, so work posted
        // with a delay up to that runs too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        IncomeTaxResultActivity viewed = Screens.follow(history, IncomeTaxResultActivity.class);
        assertEquals("₹ 7,800", text(viewed, R.id.tvIncomeTaxResultTaxToBePaid));
        viewed.findViewById(R.id.civDownloadRegime).performClick();
        // A record opened from history offers no save option.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.llIncomeTaxResultSaveCalculation).getVisibility());
        menu(history, R.id.menu_delete);
        // The first dialog confirms the delete, the second reports success and is dismissed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Screens.waitUntil(() -> Screens.dialogText().contains(calculator.getString(R.string.successfully_record_deleted)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // history was reassigned above, so a final copy is needed for the lambda to capture.
        IncomeTaxCalculationHistoryActivity shown = history;
        Screens.waitUntil(() -> shown.findViewById(R.id.rlIncomeTaxEmptyRecords).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theTaxBurdenScreenShowsWhatIsLeftToInvest() throws Exception {
        IncomeTaxResultActivity result = openResult(simpleCalculation(), R.id.llOldRegime);
        result.findViewById(R.id.civDownloadRegime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.civReduceTaxBurden).performClick();
        // The save-tax screen is started from the result screen's dialog and followed from it.
        Activity saveTax = Screens.follow(result, IncomeTaxSaveTaxActivity.class);
        // Old regime: 8,00,000 - 50,000 = 7,50,000 taxable: 12,500 + 20% of 2,50,000 = 62,500;
        // cess 2,500: 65,000. With 80C 1,50,000, 80CCD(1B) 50,000 and 80D 25,000 taxable is
        // 5,25,000: 12,500 + 5,000 = 17,500 + cess 700 = 18,200.
        // Less the 15,600 TDS: 49,400 and 2,600.
        assertEquals("Old regime: ₹ 49,400 to be paid.", text(saveTax, R.id.tvSaveTaxCurrent));
        // The five format arguments are the three capped investments and the amounts to pay before
        // and after them: 65,000 − 15,600 = 49,400 and 18,200 − 15,600 = 2,600.
        assertEquals(saveTax.getString(R.string.save_tax_invest, "150,000", "50,000", "25,000", "49,400", "2,600"),
                text(saveTax, R.id.tvSaveTaxInvest));
        // New regime: 7,25,000 taxable gives 22,500 + cess 900 = 23,400 (see the senior's case).
        assertEquals("You pay ₹ 41,600 less under the new regime.", text(saveTax, R.id.tvSaveTaxRegime));
    }

    @Test
    public void theYearsAreKeptForUseWithoutTheServer() throws Exception {
        // Opening the calculator once loads the year list from the server, which the offline open
        // below then relies on.
        openCalculator().finish();
        // The current proxy port is kept so the finally block can put it back.
        String port = System.getProperty("https.proxyPort");
        // TaxSlabApi holds its client in this private static field, reached by reflection.
        java.lang.reflect.Field retrofit = com.norrerio.pf.api.TaxSlabApi.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        try {
            // A fresh client through a proxy port that nothing listens on: the request fails.
            System.setProperty("https.proxyPort", "1");
            // Clearing the field makes the next open build a new client, which picks up proxy port
            // 1.
            retrofit.set(null, null);
            IncomeTaxCalculateActivity offline = openCalculator();
            // The failed request still leaves the full list, with the same label at index 3 as the
            // server gave.
            assertEquals("F.Y. 2024-25 / A.Y. 2025-26",
                    ((Spinner) offline.findViewById(R.id.spnIncomeTaxStepFinancialYearNew)).getItemAtPosition(YEAR_2024_25).toString());
        } finally {
            System.setProperty("https.proxyPort", port);
            // The field is cleared again so later tests build a client with the restored port.
            retrofit.set(null, null);
        }
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void capsAndLimits() {
        // member sets only the person type, basic pay and a standard allowance of 50,000; the rest
        // is added below.
        IncomeTaxModel model = member("Male", 600000);
        model.setHRA(300000);
        model.setHouseRentPaid(150000);
        // Non-metro makes the HRA cap 40% of basic pay instead of 50%.
        model.setPlaceOfResidence("Non-metro");
        model.setTypeOfHouseProperty("Self - Occupied");
        model.setLossFromHouseProperty(250000);
        model.setSelfOccupiedHomeLoanInterestSec24(100000);
        model.setMedicalInsuranceFor80D("Self and Family including Senior Citizen Parents");
        model.setMedicalInsurancePaid80D(90000);
        model.setChildren(3);
        model.setChildrenEducationAllowance(6000);
        model.setChildrenEducationBills(6000);
        // Year index 2 of the JSON array under the old regime; the same model under the new regime
        // is checked at the end.
        IncomeTaxCalculationResultModel result = calculate(model, 2, false);
        // Salary 6,00,000 + 3,00,000 + 6,000 less the house-property loss, set off up to 2,00,000.
        assertEquals(706000, result.getTotalIncome(), 0.001);
        // HRA least of (3,00,000; 1,50,000 - 60,000 = 90,000; 40% of 6,00,000) = 90,000, standard
        // deduction 50,000, children education 1,200 for each of at most two children = 2,400.
        assertEquals(90000 + 50000 + 2400, result.getTotalExemptions(), 0.001);
        // Home-loan interest gets no room beside the 2,00,000 loss; 80D 25,000 + 50,000.
        assertEquals(75000, result.getTotalDeductions(), 0.001);
        // The new regime sets off no house-property loss.
        assertEquals(906000, calculate(model, 2, true).getTotalIncome(), 0.001);
    }

    @Test
    public void rebateAtAndJustAboveItsLimit() {
        // New regime 2024-25: 7,75,000 - 75,000 = 7,00,000 taxable: the 20,000 tax is rebated.
        assertEquals(0, calculate(member("Male", 775000), 2, true).getTaxToBePaid(), 0.001);
        // 7,10,000 taxable: tax 21,000, cut to the 10,000 above the limit; cess 400.
        IncomeTaxCalculationResultModel above = calculate(member("Male", 785000), 2, true);
        // The rebate is the tax less the excess over the limit: 21,000 − 10,000 = 11,000.
        assertEquals(11000, above.getRebate87a(), 0.001);
        // The 10,000 left plus 4% cess of 400.
        assertEquals(10400, above.getTaxToBePaid(), 0.001);
        // Old regime: 5,00,000 taxable is rebated, 5,00,100 not at all: 12,520 + 4% = 13,020.80.
        assertEquals(0, calculate(member("Male", 550000), 2, false).getTaxToBePaid(), 0.001);
        // One rupee band above the limit loses the old regime's rebate entirely: 5,00,100 gives
        // 12,500 + 20% of 100 = 12,520, times 1.04.
        assertEquals(13020.8, calculate(member("Male", 550100), 2, false).getTaxToBePaid(), 0.001);
    }

    @Test
    public void cessOfEachYear() {
        // F.Y. 2017-18 had no standard deduction and no new regime: 6,00,000 gives 12,500 + 20,000
        // = 32,500 under both, with 2% education cess (650) and 1% higher education cess (325).
        for (boolean newRegime : new boolean[]{false, true}) {
            // Index 0 is the first year in the file; both regime flags give the same tax there,
            // and its cess list has two entries.
            IncomeTaxCalculationResultModel result = calculate(member("Male", 600000), 0, newRegime);
            assertEquals(32500, result.getTax(), 0.001);
            assertEquals(650, result.getCess().get(0).getAmount(), 0.001);
            assertEquals(325, result.getCess().get(1).getAmount(), 0.001);
        }
        // F.Y. 2025-26 new regime: 15,75,000 - 75,000 = 15,00,000: 20,000 + 40,000 + 15% of
        // 3,00,000 = 45,000: 1,05,000, and 4% cess 4,200.
        assertEquals(4200, calculate(member("Male", 1575000), 3, true).getCess().get(0).getAmount(), 0.001);
    }

    // ---------------------------------------------------------------- helpers

    static IncomeTaxModel member(String personType, double basicPay) {
        IncomeTaxModel model = new IncomeTaxModel(true);
        model.setPersonType(personType);
        model.setBasicPay(basicPay);
        // The model bypasses the screen, so the 50,000 allowance is set here.
        model.setStandardAllowancePaid(50000);
        return model;
    }

    /**
     * Under the rules of the year at this index of the stand-in server's data.
     */
    static IncomeTaxCalculationResultModel calculate(IncomeTaxModel model, int year, boolean newRegime) {
        // The file is read from the working directory on every call and closed by the
        // try-with-resources.
        try (FileReader data = new FileReader("stubs/server/data/taxslabs.json")) {
            // The regime flag is set on the model before the build reads it.
            model.setNewRegimeSelected(newRegime);
            // Parses the whole array and takes the entry at index year.
            return IncomeTaxCalculator.buildTaxResult(RuntimeEnvironment.getApplication(), model,
                    new Gson().fromJson(data, IncomeTaxSlabResponseModel[].class)[year], false);
        } catch (java.io.IOException e) {
            // IOException becomes an AssertionError, so tests calling this need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Meena, 8,00,000 basic pay, F.Y. 2024-25: old regime 65,000 (see the tax-burden test), new
     * regime 7,25,000 taxable, 22,500 + 900 cess = 23,400 less 15,600 TDS = 7,800.
     */
    static IncomeTaxCalculateActivity simpleCalculation() throws InterruptedException {
        IncomeTaxCalculateActivity calculator = openCalculator();
        type(calculator, R.id.etIncomeTaxStepPersonalDetailsName, "Meena");
        type(calculator, R.id.etIncomeTaxStepIncomeSalaryBasicPay, "800000");
        Screens.waitUntil(() -> text(calculator, R.id.etIncomeTaxStepExemptionsStandardAllowancePaid).equals("50,000"));
        // The 15,600 TDS is taken off each regime's tax, giving 7,800 under the new regime.
        type(calculator, R.id.etIncomeTaxStepAdvanceTaxTotalTDS, "15600");
        calculator.findViewById(R.id.ctvIncomeTaxCalculate).performClick();
        idle();
        return calculator;
    }

    static IncomeTaxCalculateActivity openCalculator() throws InterruptedException {
        // Screens.start brings up the calculator, which begins fetching the slabs.
        IncomeTaxCalculateActivity calculator = Screens.start(IncomeTaxCalculateActivity.class, null);
        Spinner years = calculator.findViewById(R.id.spnIncomeTaxStepFinancialYearNew);
        // Five items are the prompt and four years, so the wait ends only once the server's list
        // is in.
        Screens.waitUntil(() -> years.getCount() == 5);
        // The idle after selection lets the spinner's listener apply the year before typing
        // starts.
        years.setSelection(YEAR_2024_25);
        idle();
        return calculator;
    }

    static IncomeTaxResultActivity openResult(IncomeTaxCalculateActivity calculator, int regimeRow) throws InterruptedException {
        // regimeRow is llOldRegime or llNewRegime, whichever breakdown is wanted.
        calculator.findViewById(regimeRow).performClick();
        IncomeTaxResultActivity result = Screens.follow(calculator, IncomeTaxResultActivity.class);
        idle();
        return result;
    }

    static IncomeTaxCalculationHistoryActivity openHistory(IncomeTaxCalculateActivity calculator) throws InterruptedException {
        calculator.findViewById(R.id.civHistory).performClick();
        IncomeTaxCalculationHistoryActivity history = Screens.follow(calculator, IncomeTaxCalculationHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rvSavedCalulationFinancialYear);
        // The list fills after the screen starts, so the wait accepts a first row or the
        // empty-records view.
        Screens.waitUntil(() -> list.getChildCount() > 0 || history.findViewById(R.id.rlIncomeTaxEmptyRecords).getVisibility() == View.VISIBLE);
        return history;
    }

    static void menu(IncomeTaxCalculationHistoryActivity history, int item) {
        RecyclerView list = history.findViewById(R.id.rvSavedCalulationFinancialYear);
        // Always the first row's menu icon; the cases here have that record first.
        list.getChildAt(0).findViewById(R.id.ivSavedCalculationMenu).performClick();
        idle();
        // The popup's content wraps the menu list, so the loop goes down through first children
        // until a ListView is found.
        View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(items instanceof ListView)) {
            items = ((ViewGroup) items).getChildAt(0);
        }
        ListView menu = (ListView) items;
        for (int i = 0; i < menu.getCount(); i++) {
            // Only the entry whose item id matches is clicked; the id is passed on as the click's
            // id.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item) {
                menu.performItemClick(null, i, item);
            }
        }
        // Idling lets the chosen action's work run before the caller checks it.
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        // Idling after each change lets the field's listeners update the model and totals.
        idle();
    }

    static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * row counts among the RecyclerView's attached children, so it must be on screen.
     */
    static String rowText(Activity activity, int list, int row, int id) {
        return ((TextView) ((RecyclerView) activity.findViewById(list)).getChildAt(row).findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs every task due now on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
