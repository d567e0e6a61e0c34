/*
 * Reads a profile's loan calculations as a list and posts a new calculation as sixteen separate
 * values. Both requests use a client whose OkHttp chain carries HeaderInterceptor rather than the
 * TokenInterceptor that most sibling API classes use.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.LoanCalculationModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoanCalculationApi {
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

    public static void fetchLoanCalculation(Context context, String profileId, Callback<List<LoanCalculationModel>> callback) {
        getRetrofit().create(IPFBalance.class)
                .getLoanCalculation(profileId)
                .enqueue(callback);
    }

    /**
     * The values go to IPFBalance in this exact positional order, with the app's package name
     * first, so adding or reordering a parameter must be matched in the interface method. The
     * boxed Double and Integer arguments may be null, and how a null is sent depends on the
     * interface's annotations.
     */
    public static void addLoanCalculation(Context context, String userName, String userProfileId, String loanType, String amountPreference, String loanGoal, String amountIndicator, String deritives, String occupation, String propertyType, Double loanAmount, Double currentIncome, Double emi, Integer age, Double income, String existingLoans, Callback<String> callback) {
        getRetrofit().create(IPFBalance.class)
                .addLoanCalculation(context.getPackageName(), userName, userProfileId, loanType, amountPreference, loanGoal, amountIndicator, deritives, occupation, propertyType, loanAmount, currentIncome, emi, age, income, existingLoans)
                .enqueue(callback);
    }
}
