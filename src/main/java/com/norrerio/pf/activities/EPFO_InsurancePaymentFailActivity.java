/*
 * Reports a failed payment: it shows the current date and time, logs an analytics event from
 * static fields filled by the member details screen, and offers a retry button. Retry calls
 * onBackPressed, exactly as the back arrow does.
 */
package com.norrerio.pf.activities;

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

public class EPFO_InsurancePaymentFailActivity extends LocaleBaseActivity {


    /**
     * These are set by the member details screen in submitPaymentRequest before this screen
     * starts, and are only read here.
     */
    public static  String  productId;
    public static  String userId;
    public static  String planId;
    public static  String customerName;
    public static  String planName;
    public static  String customerPhone;
    public static  double amount;

    ImageView backArrow;
    Button retryButton;
    TextView  failDateTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epfo_insurance_payment_fail);

        backArrow = findViewById(R.id.backArrowMemberScreenPaymentFail);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        retryButton = findViewById(R.id.retryWhenFail);

        failDateTextView = findViewById(R.id.failDateTime);

        // Formats the current time as day/month/two-digit year plus 24-hour hours and minutes, in
        // the device's default locale and time zone.
        DateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm");
        Date date = Calendar.getInstance().getTime();
        String dat = df.format(date);
        failDateTextView.setText(dat);

        Bundle bundle = new Bundle();
        bundle.putString("ProductId", productId);
        bundle.putString("PlanId", planId);
        bundle.putString("PlanName", planName);
        bundle.putString("UserId", userId);
        bundle.putString("CustomerName", customerName);
        bundle.putString("CustomerPhone", customerPhone);
        bundle.putString("Status", "PaymentFail");
        // The amount is logged as its double string, e.g. 1180.0 becomes "1180.0".
        bundle.putString("Amount", amount+"");


        AnalyticsLogger.logUserEvent(this, "INSU_SCREEN_PAYMENT_FAILED", bundle);





        // Retry does not resend the request itself; like the back arrow, it calls onBackPressed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }







}
