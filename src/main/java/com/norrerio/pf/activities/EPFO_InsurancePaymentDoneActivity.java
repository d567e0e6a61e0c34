/*
 * Confirms a successful payment: it shows the current date, logs an analytics event built from its
 * static fields, and links to the order list. The member details screen fills those static fields
 * before it starts this one, so they hold the values from its last submission.
 */
package com.norrerio.pf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrerio.pf.R;

import app.ui.LocaleBaseActivity;
import app.util.AnalyticsLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EPFO_InsurancePaymentDoneActivity extends LocaleBaseActivity {

    /**
     * These are set by the member details screen in submitPaymentRequest and are read, not
     * written, here.
     */
    public static  String  productId;
    public static  String userId;
    public static  String planId;
    public static  String customerName;
    public static  String planName;
    public static  String customerPhone;
    public static  double amount;

    ImageView  backArrow;
    TextView dateTextView;
    Button goToOrderListButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epfo_insurance_payment_done);





        backArrow = findViewById(R.id.backArrowMemberScreenPaymentDone);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dateTextView = findViewById(R.id.doneDatetime);
        goToOrderListButton = findViewById(R.id.goToorderList);

        // Formats the current date as two-digit day, month and year separated by hyphens, using
        // the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("dd-MM-yy");
        Date date = Calendar.getInstance().getTime();
        String dat = df.format(date);
        dateTextView.setText(dat);


        Bundle bundle = new Bundle();
        bundle.putString("ProductId", productId);
        bundle.putString("PlanId", planId);
        bundle.putString("PlanName", planName);
        bundle.putString("UserId", userId);
        bundle.putString("CustomerName", customerName);
        bundle.putString("CustomerPhone", customerPhone);
        bundle.putString("Status", "PaymentDone");
        // The amount is logged as its double string, e.g. 1180.0 becomes "1180.0".
        bundle.putString("Amount", amount+"");


        AnalyticsLogger.logUserEvent(this, "INSU_SCREEN_PAYMENT_DONE", bundle);




        goToOrderListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the order list screen on top of this one without finishing it.
                Intent intent = new Intent(getApplicationContext(), EPFOInsuranceOrderListActivity.class);
                startActivity(intent);
            }
        });


    }





}
