/*
 * Shows the claim status details passed in the launching Intent as a vertical list, or a no-data
 * message when there is nothing to show. onCreate reads the serialized detail list, the message
 * and the company name extras, and passes all three to ClaimDetailsAdapter. The shared
 * Global.showLocalDataInClaim flag decides whether the last-updated note appears. Both the system
 * back action and the back icon go through onBackPressed, which reports RESULT_OK to the caller.
 */
package com.norrerio.pf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.models.ClaimStatusResponse;
import com.norrerio.pf.models.Global;

import app.adapters.ClaimDetailsAdapter;
import app.util.AnalyticsTracker;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ClaimStatusDataDetailsActivity extends AppCompatActivity {
    String companyName;
    String message;
    /**
     * Starts as an empty list but is replaced by the Intent extra, which may be null; the checks
     * at the end of onCreate treat null and empty the same way.
     */
    List<ClaimStatusResponse.ClaimStatusDetails> claimDetails = new ArrayList<>();
    RecyclerView recyclerView;
    TextView noDataText;
    private AppCompatTextView lastUpdatedText;

    @Override
    public void onBackPressed() {
        // The result is set before the superclass finishes the activity, so the caller sees
        // RESULT_OK whether the user leaves by the system back action or by the back icon.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_status_data_details);

        AnalyticsTracker.trackActivityEvent("ClaimStatusDataDetailsActivity");

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lastUpdatedText = findViewById(R.id.atLastUpdatedNote);
        recyclerView = findViewById(R.id.rvClaimData);
        noDataText = findViewById(R.id.tvNoDataAvailable);
        if (getIntent() != null) {
            Intent intent = getIntent();
            claimDetails = (List<ClaimStatusResponse.ClaimStatusDetails>) getIntent().getSerializableExtra("claimStatusDetailsList");
            message = intent.getExtras().getString("message");
            companyName = intent.getExtras().getString("companyName");

            // The note is only shown when locally cached claim data is displayed
            String lastUpdatedDateString = getIntent().getStringExtra("lastUpdatedDateString");
            if (Global.showLocalDataInClaim) {
                lastUpdatedText.setVisibility(View.VISIBLE);
                lastUpdatedText.setText(
                        AppUtils.getLastUpdatedText(this, lastUpdatedDateString, false));
            } else {
                lastUpdatedText.setVisibility(View.GONE);
                lastUpdatedText.setText("");
            }
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A null list and an empty list both show the no-data text and hide the list; only a list
        // with at least one entry gets an adapter.
        if (claimDetails != null) {
            if (claimDetails.size() != 0) {
                noDataText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ClaimDetailsAdapter claimDetailsAdapter = new ClaimDetailsAdapter(this, companyName, message, claimDetails);
                recyclerView.setAdapter(claimDetailsAdapter);
            } else {
                noDataText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
