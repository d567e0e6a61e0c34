/*
 * Looks up the referrer for a profile id and returns the server's reply as a String to the
 * caller's Callback.
 */
package com.norrerio.pf.api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReferrerApi {
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Built with HeaderInterceptor rather than TokenInterceptor, like the loan calculation
            // and eligibility clients. It is created once and then reused.
            retrofit = new Retrofit.Builder().baseUrl("https://api.example/factob/")
                    .client(new okhttp3.OkHttpClient.Builder().connectTimeout(240, TimeUnit.SECONDS).readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new HeaderInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static void fetchReferrerByProfileId(Context context, String id, Callback<String> callback) {
        getRetrofit().create(IPFBalance.class)
                .getReferrerByProfileId(id)
                .enqueue(callback);
    }
}
