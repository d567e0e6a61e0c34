/*
 * Fetches the dynamic loan survey for a profile and posts a filled-in LoanSurveyRequestModel. Both
 * calls share a Retrofit client that runs TokenInterceptor on each request and converts JSON with
 * Gson.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.DynamicSurveyResponseModel;
import com.norrerio.pf.models.LoanSurveyRequestModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoanSurveyApi {
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl("https://api.example/factob/")
                    .client(new okhttp3.OkHttpClient.Builder().connectTimeout(240, TimeUnit.SECONDS).readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new TokenInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static void fetchDynamicLoanSurvey(Context context, String profileId, Callback<DynamicSurveyResponseModel> callback) {
        // enqueue returns at once, and the parsed DynamicSurveyResponseModel, or the error,
        // reaches the caller later through the Callback.
        getRetrofit().create(IPFBalance.class)
                .getDynamicLoanSurvey(profileId)
                .enqueue(callback);
    }

    public static void addLoanSurvey(Context myContext, LoanSurveyRequestModel loanSurveyRequestModel, Callback<String> callback) {
        // The model is sent unchanged: unlike the eligibility save, no package name is set on it
        // here.
        getRetrofit().create(IPFBalance.class)
                .addLoanSurvey(loanSurveyRequestModel)
                .enqueue(callback);
    }
}
