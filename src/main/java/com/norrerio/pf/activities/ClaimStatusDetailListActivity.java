/*
 * Shows the claim status details for a UAN from a list of ClaimStatusResponse objects passed in
 * the Intent. Only the first response's details, company name and message are shown, through
 * ClaimDetailsAdapter. onCreate binds the views, requests a banner ad keyed
 * "showBannerInClaimStatusDetail", builds a non-cancelable progress dialog and then validates the
 * extras. A missing list, an empty UAN, a missing extras bundle or an exception leads to a failure
 * dialog. An empty list leads to an error dialog. Both dialogs finish the activity when OK is
 * pressed.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.norrerio.pf.R;
import com.norrerio.pf.api.DynamicDialogApi;
import com.norrerio.pf.models.ClaimStatusResponse;

import app.adapters.ClaimDetailsAdapter;
import app.ui.LocaleBaseActivity;
import app.util.RewardAdManager;

import java.util.List;

public class ClaimStatusDetailListActivity extends LocaleBaseActivity {

    public AdView adView;
    private SharedPreferences prefs;
    private String uan;
    private RecyclerView claimDetailsList;
    private RelativeLayout rootLayout;
    private TextView uanText;
    private ProgressDialog progressDialog;
    /**
     * Filled from the "ClaimStatusResponseList" extra; only the element at index 0 is displayed.
     */
    private List<ClaimStatusResponse> claimStatusResponses;

    /**
     * Hides the progress dialog before showing a non-cancelable alert whose only button closes
     * this screen; nothing is shown once the activity is finishing.
     */
    private void showFailureDialog() {
        if (!isFinishing()){
            hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ClaimStatusDetailListActivity.this);
            builder.setTitle(R.string.error).setCancelable(false).setMessage(getResources().getString(R.string.failed_to_get_your_claim_status_please_try_after_some_time)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    }

    private void bindViews() {
        adView = findViewById(R.id.claim_status_detail_activity_bannerId);
        claimDetailsList = findViewById(R.id.recClaimDetailsList);
        rootLayout = findViewById(R.id.clClaimStatusDetailsList);
        uanText = findViewById(R.id.tvClaimStatusListDetailUAN);
    }

    private void setupClaimList() {
        hideProgressDialog();
        // Only the first response is used: with three responses in the list, the rows come from
        // the first one's details alone and the other two are ignored. onCreate checks the list
        // size before calling this, so get(0) always has an element.
        List<ClaimStatusResponse.ClaimStatusDetails> mergedList = claimStatusResponses.get(0).getClaimStatusDetails();

        ClaimDetailsAdapter claimDetailsAdapter = new ClaimDetailsAdapter(
                this,
                claimStatusResponses.get(0).getCompanyName(),
                claimStatusResponses.get(0).getMessage(),
                mergedList
        );
        claimDetailsList.setLayoutManager(new LinearLayoutManager(this));
        claimDetailsList.setAdapter(claimDetailsAdapter);
    }


    private void showProgressDialog() {
        // Both helpers skip a null dialog and a dialog already in the wanted state, so repeated
        // calls do nothing.
        if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike ClaimStatusDetailActivity, no other screen is started here; the default back
        // handling closes this one, and then a dynamic dialog keyed "ClaimStatus" is requested.
        super.onBackPressed();
        DynamicDialogApi.showDynamicDialog(this, "ClaimStatus");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_claim_status_detail_list);
        bindViews();
        // bindViews must run first because it assigns adView; if this ran earlier it would receive
        // null.
        RewardAdManager.loadBannerAd(this, adView,"showBannerInClaimStatusDetail");
        this.prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.please_wait_we_are_getting_details_about_your_claim_status_it_may_take_about_a_minute));
        this.progressDialog.setCancelable(false);
        try {
            if (getIntent().getExtras() != null) {
                showProgressDialog();
                this.uan = getIntent().getStringExtra("UAN");
                claimStatusResponses = (List<ClaimStatusResponse>) getIntent().getSerializableExtra("ClaimStatusResponseList");
                // An empty UAN counts as missing too, so a valid list with a UAN of "" still ends
                // in the failure dialog.
                if (claimStatusResponses == null || TextUtils.isEmpty(uan)) {
                    if (!isFinishing()) {
                        hideProgressDialog();
                        showFailureDialog();
                    }
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("Prefs_UANNo", uan);
                if(claimStatusResponses.size() > 0) {
                    setupClaimList();
                }
                else {
                    // An empty response list gives an error dialog whose OK simply finishes this
                    // screen.
                    if (!isFinishing()){
                        hideProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClaimStatusDetailListActivity.this);
                        builder.setTitle(R.string.error).setCancelable(false).setMessage("There is no MemberIDs against this UAN No").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
                    }
                }
                // Returning here leaves the failure path below only for an Intent that carries no
                // extras at all.
                return;
            }
            if (!isFinishing()){
                hideProgressDialog();
                showFailureDialog();
            }
        } catch (Exception ex) {
            // An exception while reading the extras, such as a ClassCastException for an extra of
            // the wrong type, is printed and ends in the failure dialog.
            ex.printStackTrace();
            if (!isFinishing()){
                hideProgressDialog();
                showFailureDialog();
            }
        }
    }

    protected void onDestroy() {
        // Dismisses without the isFinishing guard used by hideProgressDialog, so a dialog still
        // showing when the activity is destroyed is closed along with it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches a fixed item id and reuses the back flow, leaving the return value to the
        // superclass.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            try {
                if (grantResults.length > 0) {
                    int firstResult = grantResults[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
