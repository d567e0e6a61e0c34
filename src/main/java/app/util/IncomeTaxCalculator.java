/*
 * Turns an IncomeTaxModel and a year's IncomeTaxSlabResponseModel into an
 * IncomeTaxCalculationResultModel. buildTaxResult runs calculate for the chosen regime. For the
 * calculator screen it runs calculate a second time for the other regime so the two totals can be
 * compared. calculate adds up income, sums the arrays that exemptions and deductions return,
 * applies the regime's slabs, rebate and cess, and subtracts the tax already paid. The PdfTasks
 * rebuild the same exemption and deduction arrays on a background thread and label them by index,
 * so the arrays' order and the label arrays must change together. No state is kept between calls;
 * every figure comes from the two models.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.norrerio.pf.R;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;
import com.norrerio.pf.models.IncomeTaxCalculationResultModel;
import com.norrerio.pf.models.IncomeTaxModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import app.ui.CursorEndTextWatcher;
import incometax.IncomeTaxCalculateFragment;

/**
 * Works out a calculation's income tax under the old or the new regime of the chosen financial
 * year: income, exemptions within their limits, deductions within their caps, slab tax, the 87A
 * rebate, cess, and what is left to pay after the tax already paid. The limits that changed over
 * the years come with the year's slab; the ones that held in every year are here.
 */
public class IncomeTaxCalculator {

    /**
     * Fixed caps applied only on old-regime paths. The limits that vary by year, such as the
     * senior-citizen 80D and 80DDB limits and 80TTB, are read from the slab's data instead.
     */
    private static final double LIMIT_80C = 150000;
    private static final double LIMIT_80CCD_1B = 50000;
    private static final double LIMIT_80D = 25000;
    private static final double LIMIT_80DDB = 40000;
    private static final double LIMIT_80TTA = 10000;
    private static final double LIMIT_80EE = 50000;
    /**
     * 80DD and 80U are fixed amounts, whatever was spent.
     */
    private static final double DEDUCTION_DISABILITY = 75000;
    /**
     * Used instead of DEDUCTION_DISABILITY when the severe flag is set; see disabilityDeduction.
     */
    private static final double DEDUCTION_DISABILITY_SEVERE = 125000;
    /**
     * Home-loan interest on a self-occupied house and a loss from house property together.
     */
    private static final double LIMIT_HOUSE_PROPERTY_LOSS = 200000;
    /**
     * The professional tax paid counts as an exemption up to this amount.
     */
    private static final double LIMIT_PROFESSIONAL_TAX = 2500;
    /**
     * Transport and medical exemptions are capped twice: the allowance is first cut to this limit,
     * then the bills paid are cut to that result.
     */
    private static final double LIMIT_TRANSPORT = 19200;
    private static final double LIMIT_MEDICAL = 15000;
    /**
     * ₹ 100 a month for each of at most two children.
     */
    private static final double CHILDREN_EDUCATION_PER_CHILD = 1200;
    /**
     * Caps the number of children counted, so three children with a 5000 allowance give a limit of
     * 2 × 1200 = 2400.
     */
    private static final int CHILDREN_EDUCATION_MAX_CHILDREN = 2;

    /**
     * The result under the model's regime. With fillParentViews the calculator screen's rows show
     * what is to be paid under that regime, and which regime costs less.
     */
    public static IncomeTaxCalculationResultModel buildTaxResult(Context context, IncomeTaxModel model, IncomeTaxSlabResponseModel slab, boolean fillParentViews) {
        // The regime the model marks as selected is the one returned; the other is only computed
        // for the screen's comparison.
        IncomeTaxCalculationResultModel result = calculate(context, model, slab, model.isNewRegimeSelected());
        // The instanceof check guards the cast, so any other context gets the result with no view
        // changes.
        if (fillParentViews && context instanceof IncomeTaxCalculateActivity) {
            IncomeTaxCalculateFragment fragment = ((IncomeTaxCalculateActivity) context).calculatorFragment;
            // Running calculate with the flipped flag gives the other regime's amount, and the
            // next two lines sort the pair into old and new whichever was selected.
            double other = calculate(context, model, slab, !model.isNewRegimeSelected()).getTaxToBePaid();
            double oldRegime = model.isNewRegimeSelected() ? other : result.getTaxToBePaid();
            double newRegime = model.isNewRegimeSelected() ? result.getTaxToBePaid() : other;
            (model.isNewRegimeSelected() ? fragment.newRegimeTotal : fragment.oldRegimeTotal)
                    .setText("₹ " + AppUtils.formatAmount(result.getTaxToBePaid()));
            // Amounts are compared after rounding to whole rupees, so 10000.40 against 10000.20
            // counts as the same tax and the third message is shown; the difference printed is the
            // unrounded one.
            if (Math.round(newRegime) < Math.round(oldRegime)) {
                fragment.lesserTotal.setText(context.getString(R.string.lesser_tax_under_new_regime, AppUtils.formatAmount(oldRegime - newRegime)));
            } else if (Math.round(oldRegime) < Math.round(newRegime)) {
                fragment.lesserTotal.setText(context.getString(R.string.lesser_tax_under_old_regime, AppUtils.formatAmount(newRegime - oldRegime)));
            } else {
                fragment.lesserTotal.setText(context.getString(R.string.same_tax_under_both_regimes));
            }
        }
        return result;
    }

    /**
     * Order matters here: house-property income feeds both the total and the home-loan interest
     * cap, and exemptions are totalled before deductions because the 80G limit depends on the
     * income left after them.
     */
    private static IncomeTaxCalculationResultModel calculate(Context context, IncomeTaxModel model, IncomeTaxSlabResponseModel slab, boolean newRegime) {
        IncomeTaxSlabResponseModel.Data data = slab.getData();
        // A year before the new regime had one regime, which both rows show.
        boolean newRules = newRegime && data.getNewRegime() != null;
        IncomeTaxSlabResponseModel.Regime regime = newRules ? data.getNewRegime() : data.getOldRegime();
        IncomeTaxCalculationResultModel result = new IncomeTaxCalculationResultModel();

        // Computed once and passed to deductions, so the 24(b) interest cap sees the loss already
        // set off here.
        double houseProperty = housePropertyIncome(model, newRules);
        result.setTotalIncome(grossSalary(model) + houseProperty + model.getAnyOtherIncome());
        // The metro label is read from resources and matched against the model's place of
        // residence to pick the HRA share.
        result.setTotalExemptions(sum(exemptions(context.getString(R.string.metro), model, slab, newRules)));
        result.setTotalDeductions(sum(deductions(model, slab, newRules, result.getTotalIncome() - result.getTotalExemptions(), houseProperty)));
        result.setTaxableIncome(result.getTotalIncome() - result.getTotalExemptions() - result.getTotalDeductions());

        // Taxable income goes below zero when exemptions and deductions exceed income; that case
        // is taxed as zero.
        double taxable = Math.max(0, result.getTaxableIncome());
        double tax = 0;
        // Each band taxes only the part of taxable income inside it. With taxable 600000, a band
        // 250000 to 500000 at 5% gives 250000 × 5 / 100 = 12500, an open band from 500000 at 20%
        // gives 100000 × 20 / 100 = 20000, and a band starting above 600000 gives max(0, negative)
        // = 0 but is still recorded in the slab data.
        for (IncomeTaxSlabResponseModel.Slab band : slabs(model, regime, newRules)) {
            double top = band.getTo() == null ? taxable : Math.min(taxable, band.getTo());
            double bandTax = Math.max(0, top - band.getFrom()) * band.getPercent() / 100;
            result.getSlabData().add(new IncomeTaxCalculationResultModel.SlabData(band.getFrom(), band.getTo(), band.getPercent(), bandTax));
            tax += bandTax;
        }
        result.setTax(tax);

        double rebate = 0;
        // Up to the limit the whole tax is rebated, but never more than the regime's maximum. For
        // marginal relief, with a limit of 700000, taxable 710000 and tax 25000, the rebate is
        // 25000 − 10000 = 15000, leaving 10000, the income over the limit.
        if (taxable <= regime.getRebateIncomeLimit()) {
            rebate = Math.min(tax, regime.getRebateMax());
        } else if (regime.isRebateMarginalRelief()) {
            // Just above the limit the tax may not exceed the income above the limit.
            rebate = Math.max(0, tax - (taxable - regime.getRebateIncomeLimit()));
        }
        result.setRebate87a(rebate);

        // Each cess applies to the tax after the rebate, not to the slab tax: 10000 left at 4%
        // gives 400. A year with no cess list adds nothing.
        double cessTotal = 0;
        if (data.getCess() != null) {
            for (IncomeTaxSlabResponseModel.Cess cess : data.getCess()) {
                double amount = (tax - rebate) * cess.getPercent() / 100;
                result.getCess().add(new IncomeTaxCalculationResultModel.CessData(cess.getName(), cess.getPercent(), amount));
                cessTotal += amount;
            }
        }
        // Advance tax, self-assessment tax, TDS and TCS all count as already paid.
        result.setTaxPaid(model.getAdvanceTaxPaid() + model.getSelfAssessmentTaxPaid() + model.getTDS() + model.getTCS());
        // A negative result means more was paid than is due.
        result.setTaxToBePaid(tax - rebate + cessTotal - result.getTaxPaid());
        return result;
    }

    private static List<IncomeTaxSlabResponseModel.Slab> slabs(IncomeTaxModel model, IncomeTaxSlabResponseModel.Regime regime, boolean newRules) {
        // The super-senior check must come first because isSeniorCitizen is also true for super
        // senior citizens; the new regime uses one slab list for every age.
        if (!newRules && "Super Senior Citizen".equalsIgnoreCase(model.getPersonType())) {
            return regime.getSuperSeniorCitizenSlabs();
        } else if (!newRules && isSeniorCitizen(model)) {
            return regime.getSeniorCitizenSlabs();
        }
        return regime.getSlabs();
    }

    private static boolean isSeniorCitizen(IncomeTaxModel model) {
        return "Senior Citizen".equalsIgnoreCase(model.getPersonType()) || "Super Senior Citizen".equalsIgnoreCase(model.getPersonType());
    }

    /**
     * Every allowance counts as income here; the exemptions take the exempt parts back off.
     */
    private static double grossSalary(IncomeTaxModel model) {
        return model.getBasicPay() + model.getDA() + model.getHRA() + model.getMedicalAllowance() + model.getTransportAllowance()
                + model.getConveyenceAllowance() + model.getChildrenEducationAllowance() + model.getUniformAllowance() + model.getAnyOtherAllowance();
    }

    /**
     * A let-out house earns its rent less municipal tax and 30% of the rest for repairs; the loss
     * (home-loan interest) comes off. A loss is set off up to the limit, and not at all under the
     * new regime.
     */
    private static double housePropertyIncome(IncomeTaxModel model, boolean newRules) {
        // Starts from the loss as a negative figure, so a house that is not let out contributes
        // only its loss.
        double income = -model.getLossFromHouseProperty();
        if ("Let Out".equalsIgnoreCase(model.getTypeOfHouseProperty())) {
            // Example: rent 300000, municipal tax 20000 and loss 250000 give 0.7 × 280000 − 250000
            // = −54000. Municipal tax above the rent is treated as zero net rent.
            income += 0.7 * Math.max(0, model.getRentReceived() - model.getMunicipalTaxPaid());
        }
        if (income < 0) {
            // A loss of 300000 becomes −200000 under the old regime and 0 under the new one; a
            // positive income is never capped.
            income = newRules ? 0 : Math.max(income, -LIMIT_HOUSE_PROPERTY_LOSS);
        }
        return income;
    }

    /**
     * Old regime, in this order: HRA, standard deduction, professional tax, transport, medical,
     * conveyance, children education, uniform, other. New regime: its standard deduction alone.
     */
    private static double[] exemptions(String metro, IncomeTaxModel model, IncomeTaxSlabResponseModel slab, boolean newRules) {
        if (newRules) {
            // The new regime's standard deduction can't exceed salary, so a member with no salary
            // gets none.
            return new double[]{Math.min(slab.getData().getNewRegime().getStandardDeduction(), grossSalary(model))};
        }
        // The array's order must match PdfTask.OLD_EXEMPTIONS and the indexes the PDF subclasses
        // hide.
        return new double[]{hraExemption(metro, model),
                Math.min(model.getStandardAllowancePaid(), standardDeduction(slab, model)),
                Math.min(model.getProfessionalTaxPaid(), LIMIT_PROFESSIONAL_TAX),
                getTransportExemption(model), medicalExemption(model), getConveyanceExemption(model),
                getChildrenEducationExemption(model), getUniformExemption(model), otherExemptions(model)};
    }

    /**
     * The least of the HRA received, the rent paid above 10% of basic pay and DA, and half of basic
     * pay and DA in a metro (40% elsewhere).
     */
    private static double hraExemption(String metro, IncomeTaxModel model) {
        double salary = model.getBasicPay() + model.getDA();
        // Place of residence is compared exactly, letter case included, against the metro label.
        double share = metro.equals(model.getPlaceOfResidence()) ? 0.5 : 0.4;
        // Example: basic pay plus DA 500000, HRA 200000 and rent 240000 in a metro give the least
        // of 200000, 240000 − 50000 = 190000 and 250000, which is 190000.
        return Math.min(model.getHRA(), Math.min(Math.max(0, model.getHouseRentPaid() - 0.1 * salary), share * salary));
    }

    /**
     * Old regime, in this order: 80C, 80CCD(1B), 80CCD(2), 80D, 80DD, 80DDB, 80U, home-loan interest
     * (24(b)), 80EE, 80E, 80TTA or 80TTB, other, and last 80G, whose qualifying limit is 10% of the
     * income left after all the others. New regime: 80CCD(2) alone.
     */
    private static double[] deductions(IncomeTaxModel model, IncomeTaxSlabResponseModel slab, boolean newRules, double grossTotalIncome, double houseProperty) {
        IncomeTaxSlabResponseModel.Data data = slab.getData();
        IncomeTaxSlabResponseModel.Regime regime = newRules ? data.getNewRegime() : data.getOldRegime();
        // Employer NPS is capped at the regime's percentage of basic pay plus DA, for example 10%
        // of 600000 = 60000, and is the one deduction both regimes share.
        double employerNps = Math.min(model.getNpsEmployerContrib80ccd2(), regime.getEmployerNpsPercent() / 100 * (model.getBasicPay() + model.getDA()));
        if (newRules) {
            return new double[]{employerNps};
        }
        // The order must match PdfTask.OLD_DEDUCTIONS. The last slot holds 0 until 80G is worked
        // out, so sum(parts) below leaves it out. The 24(b) interest is capped by what the
        // house-property loss left of 200000: a loss already set off at −150000 leaves 50000.
        double[] parts = new double[]{
                Math.min(model.getNpsContrib80c() + model.getPpfContrib80c() + model.getNsc80c() + model.getEpfVpfContrib80c()
                        + model.getChildrenEducationTutionFees80c() + model.getHomeLoanPrincipal80c() + model.getInsurancePremium80c()
                        + model.getAnyOtherDeductions80c(), LIMIT_80C),
                Math.min(model.getNpsEmployeeContrib(), LIMIT_80CCD_1B),
                employerNps,
                Math.min(model.getMedicalInsurancePaid80D(), limit80D(model, data)),
                disabilityDeduction(model.getTreatmentAmount80DD(), model.isDependentDisabilitySevere80DD()),
                Math.min(model.getTreatmentAmount80DDB(), model.isDependentSeniorCitizen80DDB() ? data.getSeniorCitizenLimit80DDB() : LIMIT_80DDB),
                disabilityDeduction(model.getTreatmentAmount80U(), model.isPhysicalDisabilitySevere80U()),
                Math.min(model.getSelfOccupiedHomeLoanInterestSec24(), Math.max(0, LIMIT_HOUSE_PROPERTY_LOSS + Math.min(0, houseProperty))),
                model.isFirstHomeBuyer() ? Math.min(model.getInterestPaidHomeLoanInterestSec80EE(), LIMIT_80EE) : 0,
                model.getInterestPaidForHigherEducationLoanSec80E(),
                depositInterestDeduction(model, data),
                model.getAnyOtherDeductions(),
                0};
        // With gross total income 1000000 and other deductions 200000 the qualifying limit is
        // 80000; income below the other deductions gives a limit of 0.
        double qualifyingLimit = Math.max(0, 0.1 * (grossTotalIncome - sum(parts)));
        // Donations at 100% fill the limit first and the 50% ones take what remains: 50000 at 100%
        // leaves 30000, so 60000 at 50% counts 30000 and deducts 15000.
        double fullWithLimit = Math.min(model.getM100PerWithQualifyingLimit(), qualifyingLimit);
        double halfWithLimit = Math.min(model.getM50PerWithQualifyingLimit(), qualifyingLimit - fullWithLimit);
        // Donations without a qualifying limit are added in full or at half, whatever the income.
        parts[parts.length - 1] = model.getM100PerWithoutQualifyingLimit() + 0.5 * model.getM50PerWithoutQualifyingLimit()
                + fullWithLimit + 0.5 * halfWithLimit;
        return parts;
    }

    /**
     * The member's own family counts up to its limit (higher for a senior citizen), the parents up
     * to theirs (higher when they are senior citizens), as the chosen cover says.
     */
    private static double limit80D(IncomeTaxModel model, IncomeTaxSlabResponseModel.Data data) {
        // A null cover is treated as empty, which matches neither check and gives a limit of 0, so
        // no 80D deduction.
        String cover = model.getMedicalInsuranceFor80D() == null ? "" : model.getMedicalInsuranceFor80D();
        double limit = 0;
        // Self must lead the string, while Parents and Senior may appear anywhere; the Senior
        // check only raises the parents' part.
        if (cover.startsWith("Self")) {
            limit += isSeniorCitizen(model) ? data.getSeniorCitizenLimit80D() : LIMIT_80D;
        }
        if (cover.contains("Parents")) {
            limit += cover.contains("Senior") ? data.getSeniorCitizenLimit80D() : LIMIT_80D;
        }
        return limit;
    }

    private static double disabilityDeduction(double amount, boolean severe) {
        // Any positive amount earns the whole fixed deduction, even one below it; zero or negative
        // earns nothing.
        return amount > 0 ? (severe ? DEDUCTION_DISABILITY_SEVERE : DEDUCTION_DISABILITY) : 0;
    }

    /**
     * A senior citizen deducts interest on savings and deposits under 80TTB where the year has it;
     * others deduct savings interest under 80TTA.
     */
    private static double depositInterestDeduction(IncomeTaxModel model, IncomeTaxSlabResponseModel.Data data) {
        // A year with no 80TTB figure reads as 0, so senior citizens fall back to 80TTA there.
        double limit80TTB = value(data.getDeduction80TTB());
        if (isSeniorCitizen(model) && limit80TTB > 0) {
            // Under 80TTB, savings and deposit interest share one cap.
            return Math.min(model.getInterestFromSBAccountSec80TTA() + model.getInterestFromFDsPostOfficeSec80TTB(), limit80TTB);
        }
        return Math.min(model.getInterestFromSBAccountSec80TTA(), LIMIT_80TTA);
    }

    /**
     * Null-safe unboxing for the optional amounts the year's data may lack.
     */
    private static double value(Double amount) {
        return amount == null ? 0 : amount;
    }

    private static double sum(double[] amounts) {
        double total = 0;
        for (double amount : amounts) {
            total += amount;
        }
        return total;
    }

    /**
     * A copy of the calculation with section 80C, 80CCD(1B) and 80D invested up to their caps: what
     * the member could still put in to pay less under the old regime.
     */
    public static IncomeTaxModel fullyInvested(IncomeTaxModel model, IncomeTaxSlabResponseModel slab) {
        // A Gson round trip through JSON gives an independent copy, so the caller's model is not
        // changed.
        Gson gson = new Gson();
        IncomeTaxModel invested = gson.fromJson(gson.toJson(model), IncomeTaxModel.class);
        // Only the 80C slot of deductions is used, so the income and house-property arguments can
        // be 0. The room left under the cap goes into the other-80C field: 100000 already invested
        // adds 50000, and an amount over the cap adds nothing.
        invested.setAnyOtherDeductions80c(model.getAnyOtherDeductions80c() + Math.max(0, LIMIT_80C - deductions(model, slab, false, 0, 0)[0]));
        // Max keeps any contribution already above the cap rather than lowering it.
        invested.setNpsEmployeeContrib(Math.max(model.getNpsEmployeeContrib(), LIMIT_80CCD_1B));
        invested.setMedicalInsurancePaid80D(Math.max(model.getMedicalInsurancePaid80D(), limit80D(model, slab.getData())));
        return invested;
    }

    // ---------------------------------------------------------------- exemptions and their limits

    /**
     * The year's standard deduction under the old regime, at most the salary.
     */
    public static Double standardDeduction(IncomeTaxSlabResponseModel slab, IncomeTaxModel model) {
        // A year with no standard deduction in its data gives 0.
        return Math.min(value(slab.getData().getStandardDeduction()), grossSalary(model));
    }

    /**
     * The Limit methods give how much of each allowance can be exempt; the matching exemption
     * methods then cap the bills paid by that figure.
     */
    public static double getTransportAllowanceLimit(IncomeTaxModel model) {
        return Math.min(model.getTransportAllowance(), LIMIT_TRANSPORT);
    }

    /**
     * Conveyance, uniform and other allowances have no fixed cap; the allowance itself is the
     * limit.
     */
    public static double getConveyanceAllowanceLimit(IncomeTaxModel model) {
        return model.getConveyenceAllowance();
    }

    public static double getMedicalAllowanceLimit(IncomeTaxModel model) {
        return Math.min(model.getMedicalAllowance(), LIMIT_MEDICAL);
    }

    public static double getChildrenEducationAllowanceLimit(IncomeTaxModel model) {
        // A negative count becomes 0.
        int children = Math.max(0, Math.min(model.getChildren(), CHILDREN_EDUCATION_MAX_CHILDREN));
        return Math.min(model.getChildrenEducationAllowance(), CHILDREN_EDUCATION_PER_CHILD * children);
    }

    public static double getUniformAllowanceLimit(IncomeTaxModel model) {
        return model.getUniformAllowance();
    }

    public static double getOtherAllowanceLimit(IncomeTaxModel model) {
        return model.getAnyOtherAllowance();
    }

    /**
     * Example: bills of 25000 against a transport allowance of 30000, capped to 19200, exempt
     * 19200.
     */
    public static Double getTransportExemption(IncomeTaxModel model) {
        return Math.min(model.getTransportBillsPaid(), getTransportAllowanceLimit(model));
    }

    public static Double getConveyanceExemption(IncomeTaxModel model) {
        return Math.min(model.getConveyenceBillsPaid(), getConveyanceAllowanceLimit(model));
    }

    public static Double medicalExemption(IncomeTaxModel model) {
        return Math.min(model.getMedicalBillsPaid(), getMedicalAllowanceLimit(model));
    }

    public static Double getChildrenEducationExemption(IncomeTaxModel model) {
        return Math.min(model.getChildrenEducationBills(), getChildrenEducationAllowanceLimit(model));
    }

    public static Double getUniformExemption(IncomeTaxModel model) {
        return Math.min(model.getUniformBills(), getUniformAllowanceLimit(model));
    }

    public static Double otherExemptions(IncomeTaxModel model) {
        return Math.min(model.getOtherExemptions(), getOtherAllowanceLimit(model));
    }

    // ---------------------------------------------------------------- amount fields

    /**
     * The calculator's amount fields watch their text with app.ui.CursorEndTextWatcher.
     */
    public static class CursorEndWatcher extends CursorEndTextWatcher {

        /**
         * Passes the field and callback straight to CursorEndTextWatcher.
         */
        public CursorEndWatcher(TextInputEditText editText, TextChangeCallback callback) {
            super(editText, callback);
        }
    }

    /**
     * Adapts CursorEndTextWatcher's callback so calculator code implements onEditTextChanged
     * alone; the default onTextUpdated forwards to it.
     */
    public interface TextChangeCallback extends CursorEndTextWatcher.TextUpdateCallback {

        void onEditTextChanged(TextInputEditText editText);

        @Override
        default void onTextUpdated(TextInputEditText editText) {
            onEditTextChanged(editText);
        }
    }

    // ---------------------------------------------------------------- the result as a PDF

    public static class PdfTasks {

        /**
         * Writes one regime's result to Downloads/&lt;app&gt;/IncomeTax/ and says where. The
         * tasks differ in the exemption and deduction rows their regime and year have.
         */
        abstract static class PdfTask extends AsyncTask<Void, Void, File> {

            /**
             * Labels are looked up by index into the exemptions and deductions arrays, so their
             * order and length must match those methods: 9 exemptions and 13 deductions.
             */
            private static final String[] OLD_EXEMPTIONS = {"House rent allowance", "Standard deduction", "Professional tax",
                    "Transport allowance", "Medical reimbursement", "Conveyance allowance", "Children education allowance",
                    "Uniform allowance", "Other allowances"};
            private static final String[] OLD_DEDUCTIONS = {"80C", "80CCD(1B) NPS", "80CCD(2) Employer's NPS", "80D Medical insurance",
                    "80DD Dependant with disability", "80DDB Treatment", "80U Disability", "24(b) Home-loan interest",
                    "80EE First home", "80E Education loan", "80TTA / 80TTB Interest", "Other deductions", "80G Donations"};

            /**
             * Held weakly so a running task does not keep a closed activity in memory;
             * onPostExecute checks it before touching the UI.
             */
            private final WeakReference<Activity> activityRef;
            private final String appName;
            private final String metro;
            final IncomeTaxModel model;
            final IncomeTaxCalculationResultModel result;
            final IncomeTaxSlabResponseModel slab;
            private final boolean newRules;

            PdfTask(Activity activity, IncomeTaxModel model, IncomeTaxCalculationResultModel result, IncomeTaxSlabResponseModel slab, boolean newRegime) {
                this.activityRef = new WeakReference<>(activity);
                // The strings are read here so doInBackground needs nothing from the activity.
                this.appName = activity.getString(R.string.app_name);
                this.metro = activity.getString(R.string.metro);
                this.model = model;
                this.result = result;
                this.slab = slab;
                // Worked out as in calculate, so a year without a new regime prints old-regime
                // rows, matching the result.
                this.newRules = newRegime && slab.getData().getNewRegime() != null;
            }

            /**
             * Whether the row at this index of the regime's exemptions is printed.
             */
            boolean showsExemption(int index) {
                // The base prints every row; the subclasses hide the rows their year lacks.
                return true;
            }

            @Override
            protected File doInBackground(Void... params) {
                // The result of mkdirs is not checked; if the folder can't be made, opening the
                // stream fails with IOException and the task returns null.
                File folder = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName), "IncomeTax");
                folder.mkdirs();
                // The timestamp keeps each export from overwriting an earlier one.
                File file = new File(folder, "IncomeTax_" + slab.getFY() + (newRules ? "_New_" : "_Old_") + System.currentTimeMillis() + ".pdf");
                Document document = new Document(PageSize.A4);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    PdfWriter.getInstance(document, out);
                    document.open();
                    write(document);
                    document.close();
                    return file;
                } catch (IOException | DocumentException e) {
                    e.printStackTrace();
                    // Null tells onPostExecute to show the error toast.
                    return null;
                }
            }

            private void write(Document document) throws DocumentException {
                document.add(new Paragraph("Income tax: " + (newRules ? "new" : "old") + " regime", new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD)));
                document.add(new Paragraph(model.getName() + ", " + model.getPersonType() + ", " + model.getPlaceOfResidence()));
                document.add(new Paragraph("F.Y. " + slab.getFY() + " / A.Y. " + slab.getAY() + "\n\n"));
                PdfPTable table = new PdfPTable(2);
                table.setWidthPercentage(100);
                row(table, "Salary", grossSalary(model));
                row(table, "Income from house property", housePropertyIncome(model, newRules));
                row(table, "Other income", model.getAnyOtherIncome());
                row(table, "Total income", result.getTotalIncome());
                // The rows are recomputed from the inputs calculate used, so they add up to the
                // stored totals as long as the model and slab have not changed since.
                double[] exemptions = exemptions(metro, model, slab, newRules);
                for (int i = 0; i < exemptions.length; i++) {
                    // The new regime has a single exemption, its standard deduction, so
                    // showsExemption is not consulted.
                    if (newRules) {
                        row(table, "Standard deduction", exemptions[i]);
                    } else if (showsExemption(i)) {
                        row(table, OLD_EXEMPTIONS[i], exemptions[i]);
                    }
                }
                row(table, "Total exemptions", result.getTotalExemptions());
                double[] deductions = deductions(model, slab, newRules, result.getTotalIncome() - result.getTotalExemptions(), housePropertyIncome(model, newRules));
                for (int i = 0; i < deductions.length; i++) {
                    // Under the new regime the one deduction is employer NPS, whose label sits at
                    // index 2 of the old list.
                    row(table, newRules ? OLD_DEDUCTIONS[2] : OLD_DEDUCTIONS[i], deductions[i]);
                }
                row(table, "Total deductions", result.getTotalDeductions());
                row(table, "Taxable income", result.getTaxableIncome());
                // Every band is printed, including those that taxed nothing; a null upper bound
                // marks the open top band.
                for (IncomeTaxCalculationResultModel.SlabData band : result.getSlabData()) {
                    row(table, "Rs. " + AppUtils.formatAmount(band.getFrom()) + (band.getTo() == null ? " and above" : " to Rs. " + AppUtils.formatAmount(band.getTo()))
                            + " at " + AppUtils.formatAmount(band.getPercent()) + "%", band.getTax());
                }
                row(table, "Tax", result.getTax());
                // The rebate and the tax paid are printed as negatives because they come off the
                // tax.
                row(table, "Rebate under section 87A", -result.getRebate87a());
                for (IncomeTaxCalculationResultModel.CessData cess : result.getCess()) {
                    row(table, cess.getName() + " at " + AppUtils.formatAmount(cess.getPercent()) + "%", cess.getAmount());
                }
                row(table, "Tax paid", -result.getTaxPaid());
                row(table, "Tax to be paid", result.getTaxToBePaid());
                document.add(table);
            }

            private static void row(PdfPTable table, String label, double amount) {
                table.addCell(label);
                table.addCell("Rs. " + AppUtils.formatAmount(amount));
            }

            @Override
            protected void onPostExecute(File file) {
                Activity activity = activityRef.get();
                // No toast once the activity is gone or finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (file == null) {
                    Toast.makeText(activity, activity.getString(R.string.there_is_some_issue_while_opening_your_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, activity.getString(R.string.pdf_saved_at, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * The old regime from F.Y. 2018-19, when the standard deduction replaced the transport and
         * medical exemptions.
         */
        public static class GeneratePdfTask extends PdfTask {

            public GeneratePdfTask(Activity activity, IncomeTaxModel model, IncomeTaxCalculationResultModel result, IncomeTaxSlabResponseModel slab) {
                super(activity, model, result, slab, false);
            }

            @Override
            boolean showsExemption(int index) {
                // Indexes 3 and 4 are transport and medical in OLD_EXEMPTIONS.
                return index != 3 && index != 4;
            }
        }

        /**
         * The old regime of F.Y. 2017-18, with transport and medical and no standard deduction.
         */
        public static class OldRegimeFy2017PdfTask extends PdfTask {

            public OldRegimeFy2017PdfTask(Activity activity, IncomeTaxModel model, IncomeTaxCalculationResultModel result, IncomeTaxSlabResponseModel slab) {
                super(activity, model, result, slab, false);
            }

            @Override
            boolean showsExemption(int index) {
                // Index 1 is the standard deduction.
                return index != 1;
            }
        }

        /**
         * The new regime.
         */
        public static class IncomeTaxPdfTask extends PdfTask {

            public IncomeTaxPdfTask(Activity activity, IncomeTaxModel model, IncomeTaxCalculationResultModel result, IncomeTaxSlabResponseModel slab) {
                // Asks for the new regime; a slab without one still gets old-regime rows, with
                // every exemption shown.
                super(activity, model, result, slab, true);
            }
        }

        /**
         * The new regime of F.Y. 2023-24, its first year with a standard deduction; the rows are the
         * new regime's.
         */
        public static class NewRegimeFy2023PdfTask extends IncomeTaxPdfTask {

            public NewRegimeFy2023PdfTask(Activity activity, IncomeTaxModel model, IncomeTaxCalculationResultModel result, IncomeTaxSlabResponseModel slab) {
                // Adds no behaviour of its own; it prints the same rows as IncomeTaxPdfTask.
                super(activity, model, result, slab);
            }
        }
    }
}
