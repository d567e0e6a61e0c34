/*
 * Hosts a two-page ViewPager with a calculator page and a saved-calculations page, two text-view
 * tabs, and a banner ad. Tab clicks move the pager, and page changes restyle the tabs through
 * selectTab, so both routes end with the same tab highlighted. A shared, non-cancelable
 * ProgressDialog is exposed through the public showProgress and dismissProgress methods, and it is
 * closed in onDestroy if it is still showing.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.norrerio.pf.R;

import app.adapters.TabPagerAdapter;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsTracker;
import app.util.RewardAdManager;

import incometax.LoanEligibilityFragment;
import fragments.SavedCalculationsFragment;

public class LoanEligibilityActivity extends LocaleBaseActivity implements View.OnClickListener {
    public AdView adView;

    AppCompatTextView calculateTab, savedCalculationsTab;
    View calculateIndicator, savedCalculationsIndicator;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private ProgressDialog progressDialog;

    /**
     * Must run after setContentView, since every lookup needs the inflated layout. Setting the
     * toolbar as the action bar is what makes its home button reach onOptionsItemSelected.
     */
    private void bindViews() {
        adView = findViewById(R.id.loanEli_activity_bannerId);
        toolbar = findViewById(R.id.loanEligibilityCalculatorToolbar);
        viewPager = findViewById(R.id.loanEligibilityCalculatorViewPager);

        calculateTab = findViewById(R.id.atvLoanCalculate);
        savedCalculationsTab = findViewById(R.id.atvLoanSavedCalculations);
        calculateIndicator = findViewById(R.id.viewLoanCalculate);
        savedCalculationsIndicator = findViewById(R.id.viewLoanSavedCalculations);

        setSupportActionBar(toolbar);
    }

    /**
     * The order of addFragment fixes the page indexes: 0 is the calculator and 1 is saved
     * calculations, which onClick and onPageSelected rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(LoanEligibilityFragment.newInstance(), getString(R.string.calculate));
        adapter.addFragment(SavedCalculationsFragment.newInstance(), getString(R.string.saved_calculations));
        viewPager.setAdapter(adapter);
    }

    /**
     * Resets both tabs to grey text on white with hidden indicators, then highlights only the
     * given pair. Passing null for either argument leaves no tab highlighted.
     */
    void selectTab(AppCompatTextView selectedTab, View indicator) {

        try {
            calculateTab.setTextColor(getResources().getColor(R.color.md_grey_600));
            calculateTab.setBackgroundColor(getResources().getColor(R.color.color_white));
            // INVISIBLE rather than GONE keeps the indicator's space, so the tab row does not
            // shift when the selection changes.
            calculateIndicator.setVisibility(View.INVISIBLE);
            savedCalculationsTab.setTextColor(getResources().getColor(R.color.md_grey_600));
            savedCalculationsTab.setBackgroundColor(getResources().getColor(R.color.color_white));
            savedCalculationsIndicator.setVisibility(View.INVISIBLE);

            if (selectedTab != null && indicator != null) {
                selectedTab.setTextColor(getResources().getColor(R.color.colorAccent));
                selectedTab.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                indicator.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK on back, while the toolbar home button finishes without setting a
        // result.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Styles the tab directly; the page change then fires onPageSelected, which applies the same
     * styling again with the same result.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.atvLoanCalculate) {
            selectTab(calculateTab, calculateIndicator);
            viewPager.setCurrentItem(0, true);
        } else if (v.getId() == R.id.atvLoanSavedCalculations) {
            selectTab(savedCalculationsTab, savedCalculationsIndicator);
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_loan_eligibility);
        bindViews();
        AnalyticsTracker.trackActivityEvent("LoanEligibilityActivity");
        //--------------------------------------------/ / / /  To show Banner Ad / / / /---------------------------------------
        RewardAdManager.loadBannerAd(this, adView, "showBannerInLoanElibigility");

        // Created once here, so showProgress and dismissProgress always act on this one instance.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        setupViewPager(viewPager);
        // The listener is added after this call, so this initial page 0 selection does not pass
        // through onPageSelected.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectTab(calculateTab, calculateIndicator);
                } else if (position == 1) {
                    selectTab(savedCalculationsTab, savedCalculationsIndicator);
                } else {
                    selectTab(calculateTab, calculateIndicator);
                }
            }
        });

        if (calculateTab != null) {
            calculateTab.setOnClickListener(this);
        }
        if (savedCalculationsTab != null) {
            savedCalculationsTab.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing while finishing or when the dialog is already hidden.
     */
    public void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Skips showing while finishing, and never shows the dialog a second time while it is already
     * visible.
     */
    public void showProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
