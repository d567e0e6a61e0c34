/*
 * Calls the insurance service's IPFBalance endpoints for plans, plan documents and images, payment
 * creation, order lookup and the product list. Each method uses one shared Retrofit client, built
 * on the first call with a TokenInterceptor, 240-second timeouts and a base host separate from the
 * other clients in this package. Each enqueues one call whose Gson-converted result goes to the
 * caller's callback.
 */
package com.norrerio.pf.api;

import android.content.Context;
import android.util.Log;

import com.norrerio.pf.models.BannerVModel;
import com.norrerio.pf.models.EPFOInsuranceOrderModel;
import com.norrerio.pf.models.EPFOInsurancePaymentUrlModel;
import com.norrerio.pf.models.EPFOInsurancePlanModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InsuranceApi {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(240, TimeUnit.SECONDS)
                    .readTimeout(240, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl("https://insurance.example/")
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * The plan request arrives already serialized as a string and is sent as is. It is also
     * written to the log at error level before the call.
     */
    public static void getInsurancePlan(Context context, String requestModel, Callback<EPFOInsurancePlanModel> callback) {
        IPFBalance balance = getRetrofit()
                .create(IPFBalance.class);
        Log.e("plan", requestModel);
        balance.getInsurancePlan(requestModel).enqueue(callback);
    }

    /**
     * getPlanDocument and getPlanImage both take an id and reply with a String; the only
     * difference is the endpoint each calls.
     */
    public static void getPlanDocument(Context context, String id, Callback<String> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPlanDocument(id)
                .enqueue(callback);
    }

    /**
     * The eleven values go positionally into createPaymentForInsurance in the same order as this
     * method's parameters, so adding or reordering one means changing both signatures together.
     * The reply converts to EPFOInsurancePaymentUrlModel.
     */
    public static void createInsurancePayment(Context context, String amount, String returnUrl, String cancelUrl, String uanNo, String email, String phone, String planCode, String userName, String adhaarNo, String psbCode, int totalCredentialFactor, Callback<EPFOInsurancePaymentUrlModel> paymentUrlModelCallback) {
        getRetrofit()
                .create(IPFBalance.class)
                .createPaymentForInsurance(amount, returnUrl, cancelUrl, uanNo, email, phone, planCode, userName, adhaarNo, psbCode, totalCredentialFactor)
                .enqueue(paymentUrlModelCallback);
    }

    /**
     * One id yields a list of orders, which Gson converts into EPFOInsuranceOrderModel entries.
     */
    public static void getOrderData(Context context, String id, Callback<List<EPFOInsuranceOrderModel>> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getOrderData(id)
                .enqueue(callback);
    }

    public static void getPlanImage(Context context, String id, Callback<String> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPlanImage(id)
                .enqueue(callback);
    }

    /**
     * The products on offer, which the start puts into EPFO_InsuranceActivity.products.
     */
    public static void getInsuranceProducts(Context context, Callback<List<BannerVModel>> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getInsuranceProducts()
                .enqueue(callback);
    }
}
