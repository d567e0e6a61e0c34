/*
 * Hosts the income tax calculator. onCreate adds an IncomeTaxCalculateFragment built from an
 * IncomeTaxModel taken from the launching intent, or from a default model, then shows a progress
 * dialog while an interstitial ad loads. Once the ad closes or fails to load, loadSlabs downloads
 * tax slabs, stores each one in SlabStorage and asks the fragment to fill its financial years; if
 * the request fails, it falls back to the stored slabs. The public fields (slab list, progress
 * dialog, model, fragment and dialogPending) are shared with code outside the activity. Every back
 * route goes through a confirmation dialog, and data edited on the history screen is reloaded into
 * the fragment.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import storage.SlabStorage;

import app.ui.AlertDialogHelper;
import app.ui.LocaleBaseActivity;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.BackPressHandler;
import app.util.InterstitialAdManager;

import com.norrerio.pf.R;
import com.norrerio.pf.api.TaxSlabApi;
import com.norrerio.pf.customClasses.CustomImageView;
import com.norrerio.pf.models.IncomeTaxModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import incometax.IncomeTaxCalculateFragment;
import incometax.PersonalDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncomeTaxCalculateActivity extends LocaleBaseActivity implements View.OnClickListener {
    /**
     * Set to an empty list in onCreate, then replaced by the downloaded list or by the stored
     * slabs; its first entry is the fallback slab sent to the history screen.
     */
    public List<IncomeTaxSlabResponseModel> incomeTaxSlabList;
    LinearLayout fragmentContainer;
    CustomImageView historyImageView;
    /**
     * A wait dialog that can't be cancelled, created in initViews. In this class it is toggled
     * through showProgress and hideProgress and dismissed in onDestroy.
     */
    public ProgressDialog progressDialog;
    public IncomeTaxModel incomeTaxDetail;
    private final String tag = getClass().getSimpleName();
    private RelativeLayout prevButtonLayout;
    public IncomeTaxCalculateFragment calculatorFragment;
    private SlabStorage slabStorage;

    /**
     * When true, the next onResume hides the progress dialog and resets the flag.
     */
    public boolean dialogPending = false;

    /**
     * Created only on Android 13 and later and null on earlier versions, which is why onDestroy
     * repeats the same version check before unregistering it.
     */
    private BackPressHandler backCallback = null;

    private void initViews() {

        fragmentContainer = findViewById(R.id.llIncomeTaxCalculate);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));

        prevButtonLayout = findViewById(R.id.rlIncomeTaxPrev);
        prevButtonLayout.setOnClickListener(this);
        historyImageView = findViewById(R.id.civHistory);
        historyImageView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_income_tax_calculate);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, the system back gesture is routed through this handler to
            // the same exit confirmation that onBackPressed shows.
            backCallback = new BackPressHandler(this,  () -> handleBackDispatch());
        }


        try {

            initViews();

            AnalyticsTracker.trackActivityEvent("IncomeTaxCalculateActivity");
            slabStorage=new SlabStorage(this);
            incomeTaxSlabList = new ArrayList<>();

            try {
                incomeTaxDetail = new IncomeTaxModel(true);
                // When the intent carries extras, the default model is replaced by the serialized
                // extra under incomeTaxCalculationDetail; a failed cast or read falls back to a
                // fresh default model.
                if (getIntent().getExtras() != null) {
                    incomeTaxDetail = (IncomeTaxModel) getIntent().getSerializableExtra("incomeTaxCalculationDetail");
                }

            }catch (Exception e){
                incomeTaxDetail = new IncomeTaxModel(true);
                e.printStackTrace();
            }


            // The fragment is added before the ad and slab requests start, so the callbacks below
            // can call populateFinancialYears on it.
            calculatorFragment = IncomeTaxCalculateFragment.newInstance(incomeTaxDetail);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(fragmentContainer.getId(), calculatorFragment);
            fragmentTransaction.commit();

            // Progress stays up until the ad loads or fails. When the ad loads, slabs are fetched
            // only after the ad closes, so the ad wait and the slab request never overlap.
            showProgress();
            InterstitialAdManager.loadAd(this, getString(R.string.at_epfo_reset_password_time), new InterstitialAdManager.InterstitialCallback() {
                @Override
                public void onAdLoaded() {
                    hideProgress();
                    InterstitialAdManager.show(IncomeTaxCalculateActivity.this);
                }

                @Override
                public void onAdFailed() {
                    hideProgress();
                    loadSlabs();
                }

                @Override
                public void onAdClosed() {
                    loadSlabs();
                }


            });
        } catch (Exception e) {
            // Any failure during setup is logged and the progress dialog is hidden, so the screen
            // is not left blocked.
            Log.d(tag, "onCreate: ");
            hideProgress();
        }
    }

    private void loadSlabs() {
        // Without a network no request is made; an error alert is shown instead, and its OK button
        // finishes the activity.
        if (AppUtils.isNetworkAvailable()) {
            showProgress();
            TaxSlabApi.fetchTaxSlab(new Callback<List<IncomeTaxSlabResponseModel>>() {
                @Override
                public void onResponse(Call<List<IncomeTaxSlabResponseModel>> call, Response<List<IncomeTaxSlabResponseModel>> response) {
                    try {
                        // Only HTTP 200 counts as success. Each slab is written to SlabStorage so
                        // a later failed request can reuse it, and this branch does not hide the
                        // progress dialog itself; other status codes just hide it.
                        if (response.code() == 200) {
                            incomeTaxSlabList = response.body();
                            if (incomeTaxSlabList != null) {
                                for (int i = 0; i < incomeTaxSlabList.size(); i++) {
                                    slabStorage.saveSlab(incomeTaxSlabList.get(i));
                                }
                                calculatorFragment.populateFinancialYears();
                            }
                        } else {
                            hideProgress();
                        }
                    }catch (Exception e){
                        hideProgress();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<List<IncomeTaxSlabResponseModel>> call, Throwable t) {
                    try {

                            // On a failed request the stored slabs replace the list. If storage
                            // returns null, the dialog is hidden and the years are not filled.
                            incomeTaxSlabList = slabStorage.getSlabs();
                            if (incomeTaxSlabList != null) {
                                calculatorFragment.populateFinancialYears();
                            } else {
                                hideProgress();
                            }
                    }catch (Exception e){
                        hideProgress();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The isFinishing check keeps the alert from being shown on a window that is closing.
            if (!isFinishing()) {
                hideProgress();
                AlertDialogHelper.showAlertDialog(IncomeTaxCalculateActivity.this, getString(R.string.error), getString(R.string.internet_connection_issue_msg), true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        finish();
                    }
                }, false, null, null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it shows the confirmation, whose Exit button
        // performs the real back.
        showExitConfirmation();
    }

    private void handleBackDispatch() {
        Log.d("IncomeTaxCalculate", ">= Android 13 OnBack");
        showExitConfirmation();
    }

    /**
     * Used by the on-screen previous button, so it follows the same confirmation path as system
     * back.
     */
    private void goBack() {
        onBackPressed();
    }

    private void showExitConfirmation() {
        if (!isFinishing()) {
            AlertDialogHelper.showAlertDialog(IncomeTaxCalculateActivity.this,
                    getString(R.string.alert),
                    getString(R.string.are_you_sure_you_want_to_go_back_without_completing_your_incometax_calculation), true,
                    getString(R.string.exit), new AlertDialogHelper.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {
                            try {
                                // The intent flags must equal exactly NEW_TASK plus
                                // REORDER_TO_FRONT; then the main screen is started before
                                // finishing. Otherwise RESULT_OK is set for the caller.
                                if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) {
                                    startActivity(new Intent(IncomeTaxCalculateActivity.this, EPFOMainActivity.class));
                                    finish();
                                } else {
                                    setResult(RESULT_OK);
                                    // Calls the superclass back directly, because this class's own
                                    // onBackPressed would only show the dialog again.
                                    IncomeTaxCalculateActivity.super.onBackPressed();
                                }

                            } catch (Exception e) {
                                Log.d(tag, "onClick: " + e.getMessage());
                            }
                        }
                    }, true, getString(R.string.cancel), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9031 only hides the progress dialog. 9036 is the request code used to open the history
        // screen below, and its editData extra, when present, is loaded into the fragment.
        if (requestCode == 9031) {
            try {
                hideProgress();
            } catch (Exception e) {
                hideProgress();
                Log.d(tag, "onActivityResult: " + e.getMessage());
            }
        } else if (requestCode == 9036) {
            if (data != null) {
                if (data.hasExtra("editData")) {
                    IncomeTaxModel taxModel = (IncomeTaxModel) data.getSerializableExtra("editData");
                    calculatorFragment.loadIncomeTaxData(taxModel);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Dismissing a dialog that is still showing before the activity is destroyed keeps its
        // window from leaking.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback.unregister(this);
        }
        super.onDestroy();

    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.rlIncomeTaxPrev) {
            goBack();
        }
        if (view.getId() == R.id.civHistory) {
            Intent intent = new Intent(IncomeTaxCalculateActivity.this, IncomeTaxCalculationHistoryActivity.class);
            // The history screen is given a slab: the fragment's selected one first, otherwise the
            // first downloaded one. With neither, nothing opens.
            if (calculatorFragment.selectedSlab != null) {
                intent.putExtra("slabResponseData", calculatorFragment.selectedSlab);
            } else if (incomeTaxSlabList != null && !incomeTaxSlabList.isEmpty()) {
                intent.putExtra("slabResponseData", incomeTaxSlabList.get(0));
            } else {
                return;
            }
            startActivityForResult(intent, 9036);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgress() {
        // The checks skip showing on a finishing activity and avoid calling show on a dialog that
        // is already visible.
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialogPending) {
            hideProgress();
            dialogPending = false;
        }

        // On return to the screen, the personal details fields are refilled, but only when the
        // fragment, its model and its nested personal details fragment all exist.
        if (calculatorFragment != null) {
            if (calculatorFragment.incomeTaxModel != null) {
                PersonalDetailsFragment personalDetailsFragment = calculatorFragment.personalDetailsFragment;
                if (personalDetailsFragment != null) {
                    personalDetailsFragment.populateFields();
                }
            }
        }
    }
}
