package com.norrerio.pf.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norrerio.pf.R;

import app.ui.LocaleBaseActivity;
import incometax.CalculateAmountFragment;
import incometax.EMICalculateTenureFragment;
import incometax.EmiCalculatorFragment;
import incometax.InterestRateFragment;

/**
 * Hosts the calculator picked on the EMI screen. The "selectedEMICalculator" extra is 1 for EMI,
 * 2 for loan amount, 3 for interest rate and 4 for tenure.
 */
public class EMISelectedCalculatorActivity extends LocaleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emiselected_calculator);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment calculator;
            switch (getIntent().getIntExtra("selectedEMICalculator", 1)) {
                case 2:
                    calculator = CalculateAmountFragment.newInstance();
                    break;
                case 3:
                    calculator = InterestRateFragment.newInstance();
                    break;
                case 4:
                    calculator = EMICalculateTenureFragment.newInstance();
                    break;
                default:
                    calculator = EmiCalculatorFragment.newInstance();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.flEMISelectedCalculator, calculator).commit();
        }
    }
}
