/*
 * Hosts a two-page pager (a calculator page and a saved-loans page) with two text tabs above it
 * that track the current page. A tab tap reaches onClick, which restyles the tabs through
 * selectTab and moves the pager. A swipe reaches selectTab through the page-change listener, so
 * both routes leave the tab matching the page highlighted. A ProgressDialog built in onCreate is
 * exposed through the public showProgress and dismissProgress, and onDestroy hides it if it is
 * still showing.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.norrerio.pf.R;

import app.ui.LocaleBaseActivity;
import app.util.AnalyticsTracker;
import app.adapters.TabPagerAdapter;

import incometax.EMICalculationFragment;
import incometax.EMISavedLoansFragment;

public class EMICalculatorActivity extends LocaleBaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private Toolbar toolbar;
    public ProgressDialog progressDialog;
    AppCompatTextView calculateTab, savedTab;
    View calculateIndicator, savedIndicator;
    private SharedPreferences prefs;

    /**
     * Looks up the pager, the two tabs and their indicator bars; must run before setupPager,
     * selectTab or the click listeners use them.
     */
    private void bindViews() {
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.emiCalculateViewPager);
        calculateTab = findViewById(R.id.atvEMICalculate);
        savedTab = findViewById(R.id.atvEMISavedCalculations);

        calculateIndicator = findViewById(R.id.viewEMICalculate);
        savedIndicator = findViewById(R.id.viewEMISavedCalculations);

    }

    /**
     * The order of addFragment fixes the indexes used elsewhere: 0 is the calculator and 1 is the
     * saved calculations, matching onClick and onPageSelected.
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(EMICalculationFragment.newInstance(), getString(R.string.calculate));
        adapter.addFragment(EMISavedLoansFragment.newInstance(), getString(R.string.saved_calculations));

        viewPager.setAdapter(adapter);
    }

    /**
     * Resets both tabs to grey on white with hidden indicators, then highlights the given pair in
     * accent colors. If either argument is null, both tabs stay unselected. Exceptions are printed
     * and ignored.
     */
    void selectTab(AppCompatTextView tab, View indicator) {
        try {
            calculateTab.setTextColor(getResources().getColor(R.color.md_grey_600));
            calculateTab.setBackgroundColor(getResources().getColor(R.color.color_white));
            calculateIndicator.setVisibility(View.INVISIBLE);
            savedTab.setTextColor(getResources().getColor(R.color.md_grey_600));
            savedTab.setBackgroundColor(getResources().getColor(R.color.color_white));
            savedIndicator.setVisibility(View.INVISIBLE);

            if (tab != null && indicator != null) {
                tab.setTextColor(getResources().getColor(R.color.colorAccent));
                tab.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                indicator.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller on every back press, whether or not anything was saved.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.atvEMICalculate) {
            selectTab(calculateTab, calculateIndicator);
            // When the page actually changes, the pager also fires onPageSelected, which calls
            // selectTab again for the same tab.
            viewPager.setCurrentItem(0, true);
        }
        if (v.getId() == R.id.atvEMISavedCalculations) {
            selectTab(savedTab, savedIndicator);
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_emicalculator);

        bindViews();

        AnalyticsTracker.trackActivityEvent("EMICalculatorActivity");

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        setupPager(viewPager);
        // The listener is attached after this call, so choosing page 0 here does not run
        // selectTab.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectTab(calculateTab, calculateIndicator);
                } else if (position == 1) {
                    selectTab(savedTab, savedIndicator);
                } else {
                    // Any position other than 0 or 1 falls back to the calculator tab's styling.
                    selectTab(calculateTab, calculateIndicator);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (calculateTab != null)
            calculateTab.setOnClickListener(this);
        if (savedTab != null)
            savedTab.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a visible dialog from outliving its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Home finishes without setResult, unlike back, which reports RESULT_OK.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Like dismissProgress, this does nothing while the activity is finishing; it also skips a
     * dialog that is already visible, so repeated calls do not stack.
     */
    public void showProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
}
