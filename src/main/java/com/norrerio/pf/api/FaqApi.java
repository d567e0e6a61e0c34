/*
 * Fetches the FAQ list from the IPFBalance getFAQ endpoint and passes it to the caller's callback,
 * converted by Gson into a list of FAQResponseModel. The Retrofit client, with a TokenInterceptor
 * and 240-second timeouts, is built on the first call and cached statically.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.FAQResponseModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FaqApi {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit()
    {
        if (retrofit == null) {
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(240,TimeUnit.SECONDS)
                    .readTimeout(240,TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl("https://pfapp.example/factob/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * No request body or parameter is sent; the call is enqueued and returns immediately.
     */
    public static void getFaq(Context context, Callback<List<FAQResponseModel>> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getFAQ().enqueue(callback);
    }
}
