/*
 * Displays a passbook summary handed over by the captcha screen. onCreate reads the UAN, the
 * PassbookDataModel and the member ID list from extras and fills the member spinner.
 * showPassbookData then shows the totals, turns each passbook entry into a PassbookDetailDataModel
 * in detailList, and displays the first one. Tapping the detail card or the view-details link
 * opens PassbookDetailsDataDemoActivity with that first entry's transactions. Those click
 * listeners are attached last in showPassbookData, after detailList and memberIdList are built.
 */
package com.norrerio.pf.staticflow.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

import com.norrerio.pf.R;
import com.norrerio.pf.customClasses.CustomTextView;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.PassbookDetailDataModel;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PassbookDataDemoActivity extends AppCompatActivity implements View.OnClickListener {

    private PassbookDataModel passbookModel;
    private String uan = "";
    /**
     * Member IDs from the launching intent. onCreate replaces this list with the extra, which may
     * be null.
     */
    private ArrayList<String> memberIds = new ArrayList<>();
    /**
     * Holds one detail per non-null passbook entry, in the model's order, and is rebuilt on each
     * showPassbookData call.
     */
    private ArrayList<PassbookDetailDataModel> detailList = new ArrayList<>();
    private SharedPreferences prefs;
    private AppCompatSpinner midSpinner;
    private PassbookDetailDataModel currentDetail;
    /**
     * Runs parallel to detailList, with one member ID per detail, and is passed on to the details
     * screen.
     */
    List<String> memberIdList = new ArrayList<>();
    private LinearLayout totalBalanceLayout, balanceLayout, midListLayout;
    LinearLayout detailLayout;
    AppCompatTextView totalBalanceView, balanceView, memberIdView, yearView, employeeBalanceView, employerBalanceView, pensionView;
    CustomTextView viewDetailsView;
    public ProgressDialog progressDialog;

    private void bindViews() {
        totalBalanceView = findViewById(R.id.tvTotalPFbalancePassbook);
        balanceView = findViewById(R.id.tvPFbalancePassbook);
        totalBalanceLayout = findViewById(R.id.llRupeesTotalBalancePassbook);
        balanceLayout = findViewById(R.id.llRupeesBalancePassbook);
        midSpinner = findViewById(R.id.spPassbookMidList);
        midListLayout = findViewById(R.id.llPassbookMidList);
        detailLayout = findViewById(R.id.llPasbookDetailData);
        memberIdView = findViewById(R.id.tvMemberIdPassbook);
        yearView = findViewById(R.id.tvPassbookYear);
        employeeBalanceView = findViewById(R.id.tvEmployeeBalancePassbook);
        employerBalanceView = findViewById(R.id.tvEmployerBalancePassbook);
        pensionView = findViewById(R.id.tvPensionPassbook);
        viewDetailsView = findViewById(R.id.ctvViewDetails);
    }

    private void setupMemberSpinner() {
        // Dropdown rows are forced to black text. The cast holds because the root of the platform
        // dropdown layout is a text view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, memberIds) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }
        };
        midSpinner.setAdapter(adapter);
    }

    /*
     * Show passbook data
     */
    private void showPassbookData(PassbookDataModel passbookModel) {
        // A null model changes nothing, so the layouts keep their initial state. Otherwise the
        // method relies on memberIds and the passbook list each having a first entry, since every
        // detail takes memberIds.get(0) and the screen reads detailList.get(0). For example, with
        // two passbook entries and memberIds [M1, M2], detailList gets two details both tagged M1,
        // and memberIdList becomes [M1, M1].
        if (passbookModel != null) {
            dismissProgressDialog();
            totalBalanceView.setText(AppUtils.formatAmount(passbookModel.getTotalBalance()));
            balanceView.setText(AppUtils.formatAmount(passbookModel.getBalance()));
            totalBalanceLayout.setVisibility(View.VISIBLE);
            balanceLayout.setVisibility(View.VISIBLE);
            midListLayout.setVisibility(View.VISIBLE);

            // Fresh lists are created rather than the old ones cleared, so lists from an earlier
            // call are simply dropped.
            detailList = new ArrayList<>();
            memberIdList = new ArrayList<>();

            for (int i = 0; i < passbookModel.getPassbookData().size(); i++) {
                PassbookDataModel.PassbookData passbook = passbookModel.getPassbookData().get(i);

                if (passbook != null) {
                    currentDetail = new PassbookDetailDataModel();
                    currentDetail.setMemberId(memberIds.get(0));
                    currentDetail.setEmployeeBalance(passbook.getDisplayEmployeeBalance());
                    currentDetail.setEmployerBalance(passbook.getDisplayEmployerBalance());
                    currentDetail.setPension(passbook.getDisplayPension());
                    currentDetail.setPassbookDetailDatalist(passbook.getPassbookDataDetail());
                    currentDetail.setClosingBalanceDate(passbook.getClosingBalanceDate());
                    currentDetail.setDownloadURL(passbook.getDownloadURL());
                    detailList.add(currentDetail);
                    memberIdList.add(memberIds.get(0));
                }
            }
            memberIdView.setText(detailList.get(0).getMemberId());
            yearView.setText(detailList.get(0).getClosingBalanceDate());
            // Each amount goes through AppUtils.formatAmount and gets a rupee prefix through
            // MessageFormat.
            employeeBalanceView.setText(MessageFormat.format("₹ {0}", AppUtils.formatAmount(detailList.get(0).getEmployeeBalance())));
            employerBalanceView.setText(MessageFormat.format("₹ {0}", AppUtils.formatAmount(detailList.get(0).getEmployerBalance())));
            pensionView.setText(MessageFormat.format("₹ {0}", AppUtils.formatAmount(detailList.get(0).getPension())));

            // Listeners are attached only after detailList is filled, so a tap cannot reach
            // onClick before a first detail exists to send.
            detailLayout.setOnClickListener(this);
            viewDetailsView.setOnClickListener(this);
        }
    }



    public void dismissProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctvViewDetails:
            // The whole card and the link share this case. The details screen always gets the
            // first detail and position 0. Any exception, such as one from an empty detailList, is
            // logged and the tap does nothing.
            case R.id.llPasbookDetailData:
                try {
                    Intent passbookDetailsIntent = new Intent(this, PassbookDetailsDataDemoActivity.class);
                    passbookDetailsIntent.putExtra(
                            "detailsDataList",
                            (Serializable) detailList.get(0).getPassbookDetailDatalist()
                    );
                    passbookDetailsIntent.putExtra("passbookId", detailList.get(0).getMemberId());
                    passbookDetailsIntent.putExtra("memberIdList", (Serializable) memberIdList);
                    passbookDetailsIntent.putExtra("UAN", uan);
                    passbookDetailsIntent.putExtra("selectedPosition", 0);
                    startActivity(passbookDetailsIntent);
                } catch (Exception ex) {
                    Log.d("PassbookDetailsAdapter", "onClick: " + ex.getMessage());
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook_data_demo);
        prefs = getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        bindViews();
        // The text is wrapped in bold tags and parsed with Html.fromHtml before the size and color
        // spans are added, so it shows bold, at 120% size and in black.
        String we_are_processing_your_data = "<b> " + getResources().getString(R.string.we_are_processing_your_data) + "</b>";
        SpannableString message = new SpannableString(Html.fromHtml(we_are_processing_your_data));
        message.setSpan(new RelativeSizeSpan(1.2f), 0, message.length(), 0);
        message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        if (getIntent().getExtras() != null) {
            uan = getIntent().getStringExtra("UAN");
            passbookModel = (PassbookDataModel) getIntent().getSerializableExtra("passbookDetails");
            // Read through getExtras().getSerializable and cast unchecked to ArrayList. A missing
            // extra leaves memberIds null and skips the spinner setup.
            memberIds = (ArrayList<String>) getIntent().getExtras().getSerializable("memberIdList");
            if (memberIds != null && memberIds.size() > 0) {
                setupMemberSpinner();
            }
            // Called even when the model extra is missing, in which case showPassbookData returns
            // without changing anything.
            showPassbookData(passbookModel);

        }
    }
}
