/*
 * Lists the member IDs belonging to a UAN, one row per ID through ClaimStatusAdapter, which also
 * receives the UAN, the EPFO request model and this activity. onCreate builds a non-cancelable
 * progress dialog and shows it, then reads the UAN, the member ID list and the request model from
 * the Intent. A missing value, a missing extras bundle or an exception leads to a failure dialog
 * whose OK finishes the activity. An empty member list leads to an error dialog that reopens
 * ClaimStatusActivity. The show and hide helpers share the one progress dialog and tolerate
 * repeated or early calls.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.api.DynamicDialogApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;

import app.adapters.ClaimStatusAdapter;
import app.ui.LocaleBaseActivity;

import java.util.List;

public class ClaimStatusDetailActivity extends LocaleBaseActivity {

    private SharedPreferences prefs;

    private String uan;
    private RecyclerView claimDetailsList;
    private CoordinatorLayout coordinatorLayout;
    private TextView uanText;
    private ProgressDialog progressDialog;
    private List<String> memberIdList;
    private EPFORequestDataModel epfoModel;



    /**
     * Hides the progress dialog first so the two dialogs never stack; the alert is non-cancelable,
     * so OK is the only way out, and it closes this screen.
     */
    private void showFailureDialog() {
        if (!isFinishing()){
            hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(ClaimStatusDetailActivity.this);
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
        claimDetailsList = findViewById(R.id.recClaimDetails);
        coordinatorLayout = findViewById(R.id.clClaimStatus);
        uanText = findViewById(R.id.tvClaimStatusDetailUAN);
    }

    /**
     * Runs only after onCreate has checked that the member list is non-empty and that the UAN and
     * model are present; this activity is passed both as the context and as the last argument.
     */
    private void setupMemberList() {
        hideProgressDialog();
        ClaimStatusAdapter claimStatusAdapter = new ClaimStatusAdapter(this, memberIdList, uan, epfoModel, this);
        claimDetailsList.setLayoutManager(new LinearLayoutManager(this));
        claimDetailsList.setAdapter(claimStatusAdapter);
    }



    private void showProgressDialog() {
        // The null check lets this run before onCreate creates the dialog, and the isShowing check
        // turns a second call into a no-op; hideProgressDialog mirrors both checks.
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
        // After the default back handling, a dynamic dialog keyed "ClaimStatus" is requested and
        // ClaimStatusActivity is started again, so going back from here lands on that screen
        // rather than on whatever was below.
        super.onBackPressed();
        DynamicDialogApi.showDynamicDialog(this, "ClaimStatus");
        startActivity(new Intent(this, ClaimStatusActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_claim_status_detail);
        this.prefs = getSharedPreferences("EPFOBalSharedPrefs", MODE_PRIVATE);
        this.progressDialog = new ProgressDialog(this);
        // The dialog must exist before the extras are read, because the show and hide helpers
        // silently skip a null dialog.
        this.progressDialog.setMessage(getString(R.string.please_wait_we_are_getting_details_about_your_claim_status_it_may_take_about_a_minute));
        this.progressDialog.setCancelable(false);
        bindViews();
        try {
            if (getIntent().getExtras() != null) {
                showProgressDialog();
                this.uan = getIntent().getStringExtra("UAN");
                memberIdList = (List<String>) getIntent().getSerializableExtra("memberIdList");
                epfoModel = (EPFORequestDataModel) getIntent().getSerializableExtra("epfoModel");
                // All three extras are required, and an empty UAN string counts as missing, so a
                // UAN of "" with a valid list still ends in the failure dialog.
                if (memberIdList == null || epfoModel == null || TextUtils.isEmpty(uan)) {
                    if (!isFinishing()) {
                        hideProgressDialog();
                        showFailureDialog();
                    }
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("Prefs_UANNo", uan);
                if(memberIdList.size() > 0) {
                    setupMemberList();
                }
                else {
                    // Unlike the failure dialog, OK here reopens ClaimStatusActivity before
                    // finishing this screen.
                    if (!isFinishing()){
                        hideProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClaimStatusDetailActivity.this);
                        builder.setTitle(R.string.error).setCancelable(false).setMessage("There is no MemberIDs against this UAN No").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(ClaimStatusDetailActivity.this,ClaimStatusActivity.class));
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
            if (!isFinishing()){
                Log.d("ClaimDetailActivity", "onCreate: "+ex.getMessage());
                hideProgressDialog();
                showFailureDialog();
            }
        }
    }

    protected void onDestroy() {
        // Dismisses without the isFinishing guard that hideProgressDialog uses, so a dialog still
        // showing when the activity is torn down is closed along with it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches a fixed item id and reuses the back flow; the return value is still left to the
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
