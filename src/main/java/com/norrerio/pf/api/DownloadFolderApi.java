/*
 * Steps forward or backward through a remote folder for a given minor version and tan number, and
 * returns a DownloadModel through the caller's callback. Both methods share one lazily built
 * Retrofit client whose OkHttp client tries to use TlsSocketFactory and its trust manager.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.DownloadModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownloadFolderApi {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            okhttp3.OkHttpClient client;
            // Any exception from TlsSocketFactory or getTrustManager lands in the catch, where the
            // client keeps the same 240-second timeouts and the stack trace is printed. Whichever
            // client results is cached with the Retrofit instance, so a failed TLS setup is not
            // tried again while the process lives.
            try {
                client =
                        new okhttp3.OkHttpClient.Builder()
                                .connectTimeout(240, TimeUnit.SECONDS)
                                .readTimeout(240, TimeUnit.SECONDS)
                                .sslSocketFactory(new TlsSocketFactory(), TlsSocketFactory.getTrustManager())
                                .build();
            } catch (Exception ex) {
                // Fall back to a client without the custom socket factory
                client =
                        new okhttp3.OkHttpClient.Builder()
                                .connectTimeout(240, TimeUnit.SECONDS)
                                .readTimeout(240, TimeUnit.SECONDS)
                                .build();
                ex.printStackTrace();
            }

            retrofit =
                    new Retrofit.Builder()
                            .baseUrl("https://pfapp.example/factob/")
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
        }
        return retrofit;
    }

    public static void goToNextFolder(Context context, String minorVersion, String tanNo, Callback<DownloadModel> callback) {
        // The last two arguments to stepNextFolder and stepPrevFolder are always empty strings
        // here.
        getRetrofit().create(IPFBalance.class)
                .stepNextFolder(minorVersion, tanNo, "", "")
                .enqueue(callback);
    }

    public static void goToPrevFolder(Context context, String minorVersion, String tanNo, Callback<DownloadModel> callback) {
        getRetrofit().create(IPFBalance.class)
                .stepPrevFolder(minorVersion, tanNo, "", "")
                .enqueue(callback);
    }
}
