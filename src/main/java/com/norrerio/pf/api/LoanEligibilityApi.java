/*
 * Reads a profile's loan eligibility results and saves a new LoanEligibilityModel, both through a
 * Retrofit client built once with HeaderInterceptor.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.LoanEligibilityModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoanEligibilityApi {
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl("https://api.example/factob/")
                    .client(new okhttp3.OkHttpClient.Builder().connectTimeout(240, TimeUnit.SECONDS).readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new HeaderInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static void fetchLoanEligibility(Context context, String profileId, Callback<List<LoanEligibilityModel>> callback) {
        getRetrofit().create(IPFBalance.class)
                .getLoanEligibilityCalculation(profileId)
                .enqueue(callback);
    }

    public static void addLoanEligibility(Context context, LoanEligibilityModel loanEligibilityModel, Callback<String> callback) {
        IPFBalance balance = getRetrofit().create(IPFBalance.class);
        // The caller's model is changed in place: its package name is overwritten with this app's
        // before the request is queued, so the same object still holds the new value after the
        // call. A null context throws here, before anything is sent.
        loanEligibilityModel.setPackageName(context.getPackageName());
        balance.addLoanEligibilityCalculation(loanEligibilityModel)
                .enqueue(callback);
    }
}
