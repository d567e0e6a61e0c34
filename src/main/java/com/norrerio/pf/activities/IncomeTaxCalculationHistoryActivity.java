/*
 * Shows the user's saved income tax calculations, fetched through a bridge call, as a list. It
 * first passes a storage permission check. Setup runs onCreate, then initialize, then initViews,
 * then checkStoragePermission, then loadSavedCalculations, either directly or later from
 * onRequestPermissionsResult. The fetch callback parses JSON into savedCalculations, and
 * populateList hands that list to the adapter. The row menu then uses the same list by position:
 * edit returns the record to the caller, view opens the result screen, and delete removes it
 * remotely and reloads.
 */
package com.norrerio.pf.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrerio.pf.R;
import com.norrerio.pf.models.IncomeTaxCalculationResultModel;
import com.norrerio.pf.models.IncomeTaxModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.IncomeTaxCalculator;
import app.util.PermissionUtils;
import app.util.RemoteConfigHelper;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import app.adapters.SavedCalculationsAdapter;

import app.ui.AlertDialogHelper;

import app.bridge.PfMethodChannelUtil;

/**
 * The click listener is registered only on the back layout, so onClick handles just that view.
 */
public class IncomeTaxCalculationHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences preferences;
    private final String logTag = getClass().getSimpleName();
    private RelativeLayout backLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyRecordsLayout;
    /**
     * Stays null until the first successful fetch and is replaced by each parse, so menu positions
     * always index the list the adapter was last built with.
     */
    private List<IncomeTaxModel> savedCalculations;
    private LinearLayout recyclerDataLayout;
    /**
     * Read from the "slabResponseData" extra and left null when the intent has no extras; it is
     * passed unchanged to the calculator and the result screen.
     */
    public IncomeTaxSlabResponseModel slabResponse;
    public ProgressDialog progressDialog;
    /**
     * The same code is passed to the permission request and matched in onRequestPermissionsResult,
     * so the two must stay equal.
     */
    public final int storagePermissionRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_tax_calculation_history);
        initialize();
        AnalyticsTracker.trackActivityEvent("IncomeTaxCalculationHistoryActivity");
        checkBannerFlag();
    }

    private void initialize() {

        preferences = getSharedPreferences(
                "EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        initViews();
    }

    private void initViews() {
        recyclerDataLayout = findViewById(R.id.llRecyclerData);
        recyclerView = findViewById(R.id.rvSavedCalulationFinancialYear);
        backLayout = findViewById(R.id.rlSavedTaxPrev);
        emptyRecordsLayout = findViewById(R.id.rlIncomeTaxEmptyRecords);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog only goes away through hideProgress, which every fetch and
        // delete callback branch calls.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        backLayout.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            slabResponse = (IncomeTaxSlabResponseModel)
                    getIntent().getSerializableExtra("slabResponseData");
        }

        // Loading starts only after every view field is assigned, because the permission and fetch
        // paths change their visibility.
        checkStoragePermission();
    }


    private void loadSavedCalculations() {
        try {
            // Emptied before reloading; a successful callback then replaces the reference with a
            // freshly parsed list.
            if (savedCalculations != null && savedCalculations.size() > 0) {
                savedCalculations.clear();
            }
            if (savedCalculations != null) {
                savedCalculations.size();
            }

            // When offline, the bridge is never called: the list is hidden and a connection alert
            // is shown instead.
            if (AppUtils.isNetworkAvailable()) {
                showProgress();
                PfMethodChannelUtil.getAllIncomeTax(
                        this,
                        (result, success) -> {
                            // The progress dialog is hidden first, so it closes on success, null
                            // result and failure alike.
                            hideProgress();

                            if (success) {
                                if (result != null) {
                                    Gson gson = new Gson();

                                    // 1) Get the expected type at compile time (no casts/warnings)
                                    Type type = new TypeToken<List<IncomeTaxModel>>() {
                                    }.getType();

                                    // 2) Parse JSON string and convert to List<IncomeTaxModel>
                                    savedCalculations = gson.fromJson(
                                            result.toString(),   // result is an Object, so toString() gives the JSON
                                            type
                                    );

                                    Log.d("IncomeTaxGetAll", String.valueOf(savedCalculations));


                                    // Gson returns null for empty text or a JSON null, and that is
                                    // treated as an error. An empty JSON array gives a list of
                                    // size zero, which populateList shows as the empty state.
                                    if (savedCalculations != null) {
                                        populateList();
                                    } else {
                                        showErrorDialog();
                                    }
                                } else {
                                    showErrorDialog();
                                }
                            } else {
                                hideProgress();
                                showErrorDialog();
                            }
                        }
                );
            } else {
                recyclerView.setVisibility(View.GONE);
                if (!this.isFinishing()) {
                    AlertDialogHelper.showAlertDialog(IncomeTaxCalculationHistoryActivity.this,
                            getString(R.string.error), getString(R.string.internet_connection_issue_msg),
                            true, getString(android.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                                public void onPositiveClick(AlertDialog dialog) {
                                }
                            }, false, null, null);

                }
            }

        } catch (Exception e) {
            // Any exception while starting the load ends like a failed fetch: the spinner is
            // hidden, the list is hidden and the generic error dialog is shown.
            hideProgress();

            recyclerView.setVisibility(View.GONE);
            showErrorDialog();
            Log.d(logTag, "setSavedCalculationsAdapter: " + e.getMessage());
        }
    }

    /**
     * Expects savedCalculations to be non-null. With three records, the empty layout is hidden,
     * the data layout is shown and the adapter gets three rows; with zero records the layouts are
     * swapped the other way.
     */
    private void populateList() {
        if (savedCalculations.size() > 0) {
            if (emptyRecordsLayout.getVisibility() == View.VISIBLE) {
                emptyRecordsLayout.setVisibility(View.GONE);
            }
            if (recyclerDataLayout.getVisibility() == View.GONE) {
                recyclerDataLayout.setVisibility(View.VISIBLE);
            }

            recyclerView.setVisibility(View.VISIBLE);
            // The adapter gets the same list reference plus onMenuClicked, so the position it
            // reports indexes savedCalculations directly.
            SavedCalculationsAdapter adapter = new SavedCalculationsAdapter(this, savedCalculations, this::onMenuClicked);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            if (emptyRecordsLayout.getVisibility() == View.GONE) {
                emptyRecordsLayout.setVisibility(View.VISIBLE);
            }

            if (recyclerDataLayout.getVisibility() == View.VISIBLE) {
                recyclerDataLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlSavedTaxPrev) {
            this.onBackPressed();
        }
    }

    /**
     * Builds a popup anchored to the tapped row view; position is the adapter position of that
     * row.
     */
    private void onMenuClicked(int position, View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.menu_saved_calculations);
        popup.setForceShowIcon(true);

        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            // Edit returns the chosen record under "editData" with RESULT_OK and closes this
            // screen, so whatever started it for a result receives the record.
            if (id == R.id.menu_edit) {
                Intent intent = new Intent();
                intent.putExtra("editData", (Serializable) savedCalculations.get(position));
                setResult(Activity.RESULT_OK, intent);
                IncomeTaxCalculationHistoryActivity.this.finish();
                return true;
            } else if (id == R.id.menu_view) {
                try {
                    // View waits 500 ms on a Handler bound to the UI thread. It then computes the
                    // result from the record and slabs, and opens the result screen with save
                    // disabled and request code 9031.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IncomeTaxCalculationResultModel resultData = IncomeTaxCalculator.buildTaxResult(IncomeTaxCalculationHistoryActivity.this,
                                    savedCalculations.get(position), slabResponse, false);
                            Intent intent = new Intent(IncomeTaxCalculationHistoryActivity.this, IncomeTaxResultActivity.class);
                            intent.putExtra("incomeTaxData", (Serializable) savedCalculations.get(position));
                            intent.putExtra("incomeTaxResponse", slabResponse);
                            intent.putExtra("incomeTaxResult", resultData);
                            intent.putExtra("isSaveCalculationClickability", false);
                            startActivityForResult(intent, 9031);
                        }
                    }, 500);

                } catch (Exception e) {
                    hideProgress();
                    e.printStackTrace();
                }

                return true;
            } else if (id == R.id.menu_delete) {
                Log.w("TAG", "onMenuItemClick delete: ");
                // Delete does nothing until the user confirms. The bridge is then called with the
                // record's id, and the success dialog drives the reload.
                AppUtils.showConfirmDialog(
                        IncomeTaxCalculationHistoryActivity.this,
                        R.string.warning,
                        R.string.are_you_sure_you_want_to_delete_this_record,
                        R.string.ok,
                        android.R.string.cancel,
                        (dialog, which) -> {
                            PfMethodChannelUtil.deleteIncomeTax(
                                    this,
                                    savedCalculations.get(position).getId(),
                                    (result, success) -> {
                                        // No progress dialog is shown before the delete, and
                                        // hideProgress only dismisses when one is showing, so
                                        // calling it here has no visible effect.
                                        hideProgress();

                                        if (success)
                                            showDeleteSuccess();
                                        else {
                                            hideProgress();
                                            showErrorDialog();
                                        }
                                    }
                            );
                        }
                );

                return true;
            }

            // Returning false for unknown item ids leaves them to the menu's default handling.
            return false;
        });

        popup.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled. A grant loads the list. A denial where no rationale
        // should be shown is treated as permanent and offers a dialog that opens the app settings.
        // Any other denial only logs, leaving the empty state from checkStoragePermission.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("TAG", " Granted storage");
                loadSavedCalculations();

            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Log.e("TAG", "permanently not Granted storage");

                PermissionUtils.showPermissionDialog(this, getString(R.string.storage_permission_msg), (dialog, which) -> PermissionUtils.openAppSettings(this));

            } else {
                Log.e("TAG", " not Granted storage");
            }
        }

    }

    /**
     * The list is not refreshed until the user taps OK, which reruns the permission check and
     * therefore reloads the records.
     */
    public void showDeleteSuccess() {
        AlertDialogHelper.showAlertDialog(this, getString(R.string.success),
                getString(R.string.successfully_record_deleted),
                true, getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                    public void onPositiveClick(AlertDialog dialog) {
                        checkStoragePermission();
                    }
                }, false, null, null);
    }

    public void showProgress() {
        // Skipped while the activity is finishing, because showing a dialog on a closing window
        // can fail; the isShowing check avoids a second show.
        if (!this.isFinishing()) {
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();

                }
            }
        }
    }

    public void checkStoragePermission() {
        // When requestPermission returns true, records load at once. When it returns false, the
        // empty state stays visible until onRequestPermissionsResult reports a grant for code 200.
        if (PermissionUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, storagePermissionRequestCode)) {
            // Permission granted
            loadSavedCalculations();
        } else {
            recyclerView.setVisibility(View.GONE);
            if (emptyRecordsLayout.getVisibility() == View.GONE) {
                emptyRecordsLayout.setVisibility(View.VISIBLE);
            }

            if (recyclerDataLayout.getVisibility() == View.VISIBLE) {
                recyclerDataLayout.setVisibility(View.GONE);
            }
        }
    }

    public void hideProgress() {
        // Mirrors showProgress: nothing is dismissed once the activity is finishing, and only a
        // showing dialog is dismissed.
        if (!this.isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public void showErrorDialog() {
        // The list is hidden even when the activity is finishing; only the dialog is skipped then,
        // and its OK button does nothing beyond closing it.
        recyclerView.setVisibility(View.GONE);
        if (!this.isFinishing()) {
            AlertDialogHelper.showAlertDialog(IncomeTaxCalculationHistoryActivity.this,
                    getString(R.string.error), getString(R.string.something_gone_wrong_please_try_again),
                    true, getString(android.R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                        public void onPositiveClick(AlertDialog dialog) {
                        }
                    }, false, null, null);

        }
    }

    // Reads the remote flag for the banner on this screen; the result is not used here
    private void checkBannerFlag() {
        RemoteConfigHelper.getBooleanFlag("showBannerInIncomeTaxCal");
    }

}
