/*
 * Sends a contact-sync request model to the IPFBalance syncContacts endpoint and hands the String
 * reply to the caller's callback. A Retrofit instance with Gson conversion and 240-second connect
 * and read timeouts is built on the first call and kept in a static field for every later call.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.ContactSyncRequestModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContactSyncApi {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit()
    {
        if (retrofit == null)
        {
            okhttp3.OkHttpClient client=new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(240,TimeUnit.SECONDS)
                    .readTimeout(240,TimeUnit.SECONDS)
                    .build();

            retrofit=new Retrofit.Builder()
                    .baseUrl("https://pfapp.example/factob/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * The call is enqueued, so the method returns at once and the result or failure arrives later
     * through the callback.
     */
    public static void syncContacts(Context context, ContactSyncRequestModel contactSyncRequestModel, Callback<String> callback) {
        getRetrofit().create(IPFBalance.class)
                .syncContacts(contactSyncRequestModel)
                .enqueue(callback);
    }
}
