/*
 * Reads a passbook request for a UAN and uploads a passbook file as a multipart request. The
 * upload builds its text parts and its file part with DialogUtils helpers, then sends them through
 * the same shared Retrofit client that the fetch uses.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.util.DialogUtils;
import okhttp3.RequestBody;

public class PassbookApi {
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

    public static void fetchPassbookRequest(Context context, String uan, Callback<EPFORequestDataModel> callback) {
        getRetrofit().create(IPFBalance.class)
                .getPassbookRequest(uan)
                .enqueue(callback);
    }

    public static void savePassbook(Context myContext, String uan, String passbookId, String mFileName, File selectedFile, Callback<String> callback) {
        // The keys of this map become the multipart part names, so changing "UAN" or "PassbookId"
        // changes the field name the server receives.
        HashMap<String, RequestBody> body = new HashMap<>();
        body.put("UAN", DialogUtils.createJsonBody(uan));
        body.put("PassbookId", DialogUtils.createJsonBody(passbookId));
        // The file travels as a separate part named "File", with mFileName passed as its file
        // name.
        okhttp3.MultipartBody.Part filePart = DialogUtils.createFilePart("File", mFileName, selectedFile);
        getRetrofit().create(IPFBalance.class)
                .savePassbook(body, filePart)
                .enqueue(callback);
    }
}
