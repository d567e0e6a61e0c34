/*
 * Shows passbook details for a UAN using the intent extras "UAN", "memberIdList" and "epfoModel".
 * onCreate shows a progress dialog and checks the extras. If all three are present and the member
 * list is not empty, it starts EpfoRequestHelper.loadPassbookDetail and builds the list adapter
 * once write-storage permission is granted, either at once or later in onRequestPermissionsResult.
 * Every other outcome, including any exception, shows a non-cancelable error dialog whose OK
 * button finishes the activity.
 */
package com.norrerio.pf.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;

import app.adapters.PassbookAdapter;
import app.ui.LocaleBaseActivity;
import app.util.EpfoRequestHelper;
import app.util.PermissionUtils;
import app.util.RewardAdManager;

import java.util.List;

public class PassbookDetailActivity extends LocaleBaseActivity {
    /**
     * Read from the "memberIdList" extra. An empty list ends in the "no MemberIDs" dialog rather
     * than the list.
     */
    List<String> memberIds;
    EPFORequestDataModel passbookModel;
    private TextView uanText;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedPreferences;
    private CoordinatorLayout coordinatorLayout;
    private PassbookAdapter adapter;
    /**
     * Overwritten by the "UAN" extra, which may be null. TextUtils.isEmpty treats null and "" the
     * same when the extras are checked.
     */
    private String uan = "";

    /**
     * Dismisses only a dialog that exists and is showing, and only on an activity that is not
     * finishing.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so OK is the only way out, and it
     * finishes the activity.
     */
    private void showFailureAndExit() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.failed_to_get_passbook))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void bindViews() {
        uanText = findViewById(R.id.tvPassbookDetailUAN);
        recyclerView = findViewById(R.id.recPassbookDetailList);
        coordinatorLayout = findViewById(R.id.clPassbookDetail);
    }

    private void setupAdapter() {
        // Needs memberIds, passbookModel and uan to be set. It is only reached after onCreate has
        // checked all three.
        adapter = new PassbookAdapter(this, memberIds, passbookModel, uan);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // -1 is Activity.RESULT_OK, reported to the caller once the list is set up.
        setResult(-1);
    }

    private void showProgress() {
        if (!isFinishing()) {
            Dialog dialog = progressDialog;
            if (dialog != null && !dialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook_detail);
        bindViews();
        sharedPreferences = getSharedPreferences("EPFOBalSharedPrefs", 0);
        // The dialog must exist before showProgress, because showProgress skips a null dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        showProgress();
        try {
            if (getIntent().getExtras() != null) {
                uan = getIntent().getStringExtra("UAN");
                memberIds = getIntent().getStringArrayListExtra("memberIdList");
                // If the extra holds another type, the cast throws ClassCastException. The catch
                // below turns that into the failure dialog.
                passbookModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoModel");

                if (memberIds != null && passbookModel != null && !TextUtils.isEmpty(uan)) {
                    if (memberIds.size() > 0) {
                        dismissProgress();
                        EpfoRequestHelper.loadPassbookDetail(this, uan);
                        // Request code 200 ties this call to onRequestPermissionsResult. If the
                        // call returns true, the adapter is built now; otherwise it is built there
                        // once the result comes back granted.
                        if (PermissionUtils.requestPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, 200)) {
                            setupAdapter();
                        }
                    } else if (!isFinishing()) {
                        dismissProgress();
                        // Unlike the other failure dialogs, this message is a literal string
                        // rather than a string resource.
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.error)
                                .setCancelable(false)
                                .setMessage("There is no MemberIDs against this UAN No")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .show();
                    }
                } else if (!isFinishing()) {
                    dismissProgress();
                    showFailureAndExit();
                }
            } else if (!isFinishing()) {
                dismissProgress();
                showFailureAndExit();
            }
        } catch (Exception exception) {
            if (!isFinishing()) {
                dismissProgress();
                showFailureAndExit();
            }
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // A progress dialog still showing is dismissed before super.onDestroy, so its window is
        // not left attached to the destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        RewardedAd rewardedAd = RewardAdManager.rewardedAd;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            try {
                // 0 is PackageManager.PERMISSION_GRANTED. An empty result array, as when the
                // request is interrupted, builds nothing and leaves the list empty.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setupAdapter();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RewardedAd rewardedAd = RewardAdManager.rewardedAd;
    }
}
