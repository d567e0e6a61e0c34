/*
 * Shows a dialog-style screen naming who invited the user, looked up on the server by the profile
 * id in the "invitedby" extra. onCreate shows a progress dialog that cannot be cancelled, calls
 * ReferrerApi.fetchReferrerByProfileId, and fills the description from the response body. Both
 * buttons only close the screen.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.LocaleBaseActivity;
import app.util.DialogUtils;

import com.norrerio.pf.R;
import com.norrerio.pf.api.ReferrerApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferredResultDialogActivity extends LocaleBaseActivity implements View.OnClickListener
{
    private ImageView closeImage;
    private TextView titleView;
    private TextView descView;
    private Button btnProfile;
    /**
     * Replaced in onCreate by the extra, which is null when the intent lacks it; the value goes to
     * the API call as it is.
     */
    private String invitedBy = "";
    private SharedPreferences prefs;
    private ProgressDialog progressDialog;

    private void bindViews()
    {
        closeImage = findViewById(R.id.ivReferredResultClose);
        closeImage.setOnClickListener(this);
        titleView = findViewById(R.id.tvReferredResultTitles);
        descView = findViewById(R.id.tvReferredResultDesc);
        btnProfile = findViewById(R.id.btnReferredResultProfile);
        btnProfile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnReferredResultProfile) {
            finish();
        } else if(v.getId() == R.id.ivReferredResultClose) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_referred_result_dialog);
        // Touches outside the dialog-themed window do not close it, so in this code only the two
        // buttons close it.
        setFinishOnTouchOutside(false);

        bindViews();
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        invitedBy = getIntent().getStringExtra("invitedby");
        ReferrerApi.fetchReferrerByProfileId(this, invitedBy, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A 200 with a null body leaves the description as the layout set it. Any
                    // other code shows the server's error, and that dialog's action closes the
                    // screen.
                    if(response.code() == 200) {
                        String body = response.body();
                        if(body != null) {
                            // The name is wrapped in bold tags and parsed as HTML: a body "ABC"
                            // shows ABC in bold between the two localized phrases.
                            descView.setText(Html.fromHtml(getString(R.string.your_friend) + " <b>" + body + "</b> " + getString(R.string.has_invited_you_to_use) + " <b>factoB</b> app!"));
                        }
                    } else {
                        DialogUtils.showErrorFromResponse(ReferredResultDialogActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dismissal sits after the try block, so the progress dialog closes even when
                // handling the response throws.
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On network failure only a toast appears, and the screen stays open with the
                // layout's description.
                Toast.makeText(ReferredResultDialogActivity.this, getString(R.string.there_may_be_some_issue_with_connection), Toast.LENGTH_SHORT).show();
                if(progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
