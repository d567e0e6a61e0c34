/*
 * Fetches the list of income tax slabs through a lazily built Retrofit client. The request takes
 * no parameters and no Context.
 */
package com.norrerio.pf.api;

import com.norrerio.pf.models.IncomeTaxSlabResponseModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TaxSlabApi {
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Timeouts of 240 seconds for the connect and for each read mean a slow network can
            // keep the callback waiting for minutes before onFailure runs.
            retrofit = new Retrofit.Builder().baseUrl("https://api.example/factob/")
                    .client(new okhttp3.OkHttpClient.Builder().connectTimeout(240, TimeUnit.SECONDS).readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new TokenInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static void fetchTaxSlab(Callback<List<IncomeTaxSlabResponseModel>> callback) {
        getRetrofit().create(IPFBalance.class)
                .getTaxSlab()
                .enqueue(callback);
    }
}
