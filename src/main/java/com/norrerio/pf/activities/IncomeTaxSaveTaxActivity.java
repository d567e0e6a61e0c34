/*
 * Reads the member's tax inputs, slab data and current result from the intent extras, then fills
 * three lines: the tax under the chosen regime, what investing the rest of 80C, 80CCD(1B) and 80D
 * would save under the old regime, and which regime costs less. Each figure is recomputed through
 * IncomeTaxCalculator.buildTaxResult from copies of the passed inputs, with the regime flag set on
 * each copy.
 */
package com.norrerio.pf.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrerio.pf.R;
import com.norrerio.pf.models.IncomeTaxCalculationResultModel;
import com.norrerio.pf.models.IncomeTaxModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import app.ui.LocaleBaseActivity;
import app.util.AppUtils;
import app.util.IncomeTaxCalculator;

/**
 * How to reduce the tax of a result: what is left to invest under sections 80C, 80CCD(1B) and 80D
 * and the old-regime tax after it, and which regime costs less.
 */
public class IncomeTaxSaveTaxActivity extends LocaleBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_tax_save_tax);
        findViewById(R.id.rlSaveTaxPrev).setOnClickListener(this);

        IncomeTaxModel model = (IncomeTaxModel) getIntent().getSerializableExtra("incomeTaxModel");
        IncomeTaxSlabResponseModel slab = (IncomeTaxSlabResponseModel) getIntent().getSerializableExtra("incomeTaxResponse");
        // All three extras are required: the opening screen must put each under these exact keys,
        // since every one is used below.
        IncomeTaxCalculationResultModel result = (IncomeTaxCalculationResultModel) getIntent().getSerializableExtra("incomeTaxResult");
        ((TextView) findViewById(R.id.tvSaveTaxCurrent)).setText(getString(R.string.save_tax_current,
                getString(model.isNewRegimeSelected() ? R.string.new_regime : R.string.old_regime), AppUtils.formatAmount(result.getTaxToBePaid())));

        Gson gson = new Gson();
        // A Gson round trip gives each regime its own copy, so changing the regime flag on one
        // leaves the other and the passed model as they were.
        IncomeTaxModel oldRegime = gson.fromJson(gson.toJson(model), IncomeTaxModel.class);
        oldRegime.setNewRegimeSelected(false);
        IncomeTaxModel newRegime = gson.fromJson(gson.toJson(model), IncomeTaxModel.class);
        newRegime.setNewRegimeSelected(true);
        double oldTax = IncomeTaxCalculator.buildTaxResult(this, oldRegime, slab, false).getTaxToBePaid();
        double newTax = IncomeTaxCalculator.buildTaxResult(this, newRegime, slab, false).getTaxToBePaid();

        // Only the old regime gets the fully-invested variant, and the amounts shown are its
        // deductions minus the ones already entered.
        IncomeTaxModel invested = IncomeTaxCalculator.fullyInvested(oldRegime, slab);
        double investedTax = IncomeTaxCalculator.buildTaxResult(this, invested, slab, false).getTaxToBePaid();
        TextView investText = findViewById(R.id.tvSaveTaxInvest);
        // Taxes are compared after rounding, so 12000.4 against 12000.3 counts as no saving and
        // the fully-invested message shows.
        if (Math.round(investedTax) < Math.round(oldTax)) {
            investText.setText(getString(R.string.save_tax_invest,
                    AppUtils.formatAmount(invested.getAnyOtherDeductions80c() - oldRegime.getAnyOtherDeductions80c()),
                    AppUtils.formatAmount(invested.getNpsEmployeeContrib() - oldRegime.getNpsEmployeeContrib()),
                    AppUtils.formatAmount(invested.getMedicalInsurancePaid80D() - oldRegime.getMedicalInsurancePaid80D()),
                    AppUtils.formatAmount(oldTax), AppUtils.formatAmount(investedTax)));
        } else {
            investText.setText(getString(R.string.save_tax_fully_invested));
        }

        TextView regimeText = findViewById(R.id.tvSaveTaxRegime);
        // Equal rounded totals are a tie; for example 50000.2 and 49999.9 both round to 50000 and
        // give the same-tax text.
        if (Math.round(newTax) < Math.round(oldTax)) {
            regimeText.setText(getString(R.string.lesser_tax_under_new_regime, AppUtils.formatAmount(oldTax - newTax)));
        } else if (Math.round(oldTax) < Math.round(newTax)) {
            regimeText.setText(getString(R.string.lesser_tax_under_old_regime, AppUtils.formatAmount(newTax - oldTax)));
        } else {
            regimeText.setText(getString(R.string.same_tax_under_both_regimes));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlSaveTaxPrev) {
            finish();
        }
    }
}
