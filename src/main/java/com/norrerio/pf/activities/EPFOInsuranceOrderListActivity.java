/*
 * Shows the insurance orders for the order id held in the static orderId field, or offers
 * enrollment when there are none. onCreate builds the list and a progress dialog and shows the
 * progress. It then either calls fetchOrders or, when orderId is empty, goes straight to
 * showEnrollDialog. fetchOrders asks InsuranceApi for the list. Its callback goes to showOrders
 * for a non-empty 200 response, to the enroll dialog for an empty one, and to error dialogs
 * otherwise. Every path dismisses the progress dialog before showing anything else.
 */
package com.norrerio.pf.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.api.InsuranceApi;
import com.norrerio.pf.models.EPFOInsuranceOrderModel;

import app.ui.LocaleBaseActivity;
import app.util.AnalyticsLogger;
import app.util.AppUtils;
import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.OrderListAdapter;

public class EPFOInsuranceOrderListActivity extends LocaleBaseActivity {

    ProgressDialog progressDialog;
    /**
     * Nothing in this class assigns it, so it must be set before the activity starts; null or
     * empty skips the request and shows the enroll dialog.
     */
    public static String orderId;
    AlertDialog.Builder dialogBuilder;
    /**
     * Starts empty, is replaced by the response body on success, and is then reversed in place by
     * showOrders.
     */
    List<EPFOInsuranceOrderModel> orders;
    RecyclerView orderRecyclerView;
    private Context appContext;
    ImageView backArrow;

    @Override
    public void onBackPressed() {
        // Back starts EPFOMainActivity and finishes every activity below this one in the task,
        // then runs the default back handling.
        Intent intent = new Intent(this, EPFOMainActivity.class);
        startActivity(intent);
        finishAffinity();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epfo_insurance_order_list_data_main);
        dialogBuilder = new AlertDialog.Builder(this);
        backArrow = findViewById(R.id.backArrowOrderList);
        // The toolbar arrow repeats the back navigation but without the default
        // super.onBackPressed step.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EPFOInsuranceOrderListActivity.this.getApplicationContext(), EPFOMainActivity.class);
                startActivity(intent);
                finishAffinity();
            }
        });

        orders = new ArrayList<>();
        orderRecyclerView = findViewById(R.id.order_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        orderRecyclerView.setLayoutManager(layoutManager);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it during the request; only dismissProgress
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        this.appContext = getApplicationContext();

        // Progress is shown before the orderId check, which is why the empty-id branch must
        // dismiss it again before opening the enroll dialog.
        showProgress();

        if (!TextUtils.isEmpty(orderId)) {
            fetchOrders();
        } else {
            dismissProgress();
            showEnrollDialog(this, getResources().getString(R.string.insu_order_not_available));
        }
    }

    /**
     * The network check happens first; with no connection, a network error dialog opens and its
     * button finishes the activity. The analytics event is logged only when a request is actually
     * sent.
     */
    private void fetchOrders() {
        if (AppUtils.isNetworkAvailable()) {
            AnalyticsLogger.logEvent(this, "INSU_SCREEN_ORDER_LIST");
            InsuranceApi.getOrderData(this, orderId, new Callback<List<EPFOInsuranceOrderModel>>() {
                @Override
                public void onResponse(Call<List<EPFOInsuranceOrderModel>> call, Response<List<EPFOInsuranceOrderModel>> response) {
                    // A null body would throw at toString or isEmpty, and the catch turns any such
                    // exception into the network error dialog that finishes the activity.
                    try {
                        Log.e("Plan Response", response.message());
                        // Only exactly 200 counts as success; for example a 201 or 204 goes to the
                        // error branch below.
                        if (response.code() == 200) {
                            Log.e("Payment Response ", response.body().toString());
                            orders = response.body();
                            if (!orders.isEmpty()) {
                                showOrders();
                            } else {
                                dismissProgress();
                                showEnrollDialog(EPFOInsuranceOrderListActivity.this, getResources().getString(R.string.insu_order_not_available));
                            }
                        } else {
                            Log.e("Plan Response", "plan ewspone ");
                            dismissProgress();
                            // The error body is passed to DialogUtils to present. Dismissing this
                            // dialog keeps the activity open, unlike the network error paths,
                            // which call finish.
                            DialogUtils.showErrorFromResponse(EPFOInsuranceOrderListActivity.this, response.errorBody(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        dismissProgress();
                        e.printStackTrace();
                        DialogUtils.showNetworkErrorDialog(EPFOInsuranceOrderListActivity.this, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<List<EPFOInsuranceOrderModel>> call, Throwable t) {
                    Log.e("Plan Response", "plan");
                    dismissProgress();
                    DialogUtils.showNetworkErrorDialog(EPFOInsuranceOrderListActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            });
        } else {
            dismissProgress();
            DialogUtils.showNetworkErrorDialog(this, new DialogUtils.DialogCallback() {
                @Override
                public void onDialogAction(DialogInterface dialog) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * Reverses the list in place before binding, so the last order from the server is shown first:
     * [A, B, C] is shown as C, B, A. A new layout manager replaces the one set in onCreate.
     */
    private void showOrders() {
        dismissProgress();
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        Collections.reverse(orders);
        OrderListAdapter adapter = new OrderListAdapter(EPFOInsuranceOrderListActivity.this, orders);
        orderRecyclerView.setAdapter(adapter);
    }

    /**
     * Reuses the shared builder, so each call sets the message and both buttons again. Cancel only
     * finishes this activity; Enroll opens EPFO_InsuranceActivity and then finishes this one.
     */
    public void showEnrollDialog(Context context, String message) {
        dialogBuilder.setMessage(message).setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton("Enroll", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(EPFOInsuranceOrderListActivity.this.getApplicationContext(), EPFO_InsuranceActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The isShowing check means repeated calls never stack a second show, and nothing is shown
     * once the activity is finishing.
     */
    private void showProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Closing a dialog that is not showing does nothing, so the several paths that call this never
     * conflict.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
