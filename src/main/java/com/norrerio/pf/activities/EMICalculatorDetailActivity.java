/*
 * Builds the summary and schedule fragments from the one loan model passed in, puts them in a
 * pager adapter, and lets the tab strip take its tabs from that pager.
 */
package com.norrerio.pf.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EMIModel;

import app.adapters.TabPagerAdapter;
import app.ui.LocaleBaseActivity;
import incometax.PaymentScheduleFragment;
import incometax.PaymentSummaryFragment;

/**
 * The worked-out loan of the "emiDetail" extra in two tabs: the payment summary with its chart, and
 * the payment schedule.
 */
public class EMICalculatorDetailActivity extends LocaleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emicalculator_detail);
        // With no extra this is null, and the null goes unchanged to both fragments.
        EMIModel emiModel = (EMIModel) getIntent().getSerializableExtra("emiDetail");

        // Both tabs are built from the same model object.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(PaymentSummaryFragment.newInstance(emiModel), getString(R.string.payment_summary));
        adapter.addFragment(PaymentScheduleFragment.newInstance(emiModel), getString(R.string.payment_schedule));
        ViewPager viewPager = findViewById(R.id.vpEMICalculatorDetail);
        // The adapter is set before setupWithViewPager, which builds its tabs from the pager's
        // current adapter.
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tlEMICalculatorDetail)).setupWithViewPager(viewPager);
    }
}
