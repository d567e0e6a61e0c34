/*
 * Sends a ReferHRLeadRequestModel to the server through a lazily built Retrofit client and hands
 * the String reply to the caller's Callback.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.ReferHRLeadRequestModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HrLeadApi {
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            // This client is separate from the ones in the other API classes, so it keeps its own
            // connection pool. The 240-second limits apply to connecting and to each read.
            retrofit = new Retrofit.Builder().baseUrl("https://api.example/factob/")
                    .client(new okhttp3.OkHttpClient.Builder().connectTimeout(240, TimeUnit.SECONDS).readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new TokenInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }


    public static void saveHrLead(Context context, ReferHRLeadRequestModel referHRLeadRequestModel, Callback<String> callback) {
        getRetrofit().create(IPFBalance.class)
                .saveHRLead(referHRLeadRequestModel)
                .enqueue(callback);
    }
}
