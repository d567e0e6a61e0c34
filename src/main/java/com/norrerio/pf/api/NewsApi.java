/*
 * Fetches a list of news items for an id through a lazily created Retrofit client.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.NewsResponseModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewsApi {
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

    public static void fetchNews(Context context, Long id, Callback<List<NewsResponseModel>> callback) {
        getRetrofit().create(IPFBalance.class)
                .getNews(id.toString())
                .enqueue(callback);
    }

}
