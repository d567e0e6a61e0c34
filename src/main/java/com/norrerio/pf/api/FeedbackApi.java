/*
 * Posts a FeedbackModel through IPFBalance sendFeedback and reports the outcome to the user
 * itself, with no caller callback. A 200 shows the server's reply in a short toast, and any other
 * code opens an error dialog built from the error body. A transport failure shows a fixed toast.
 * The Retrofit client is built once with a TokenInterceptor and 240-second timeouts.
 */
package com.norrerio.pf.api;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.util.DialogUtils;

import com.norrerio.pf.models.FeedbackModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackApi {

    private static Retrofit retrofit;

    private static Retrofit getRetrofit()
    {
        if (retrofit == null) {
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(240, TimeUnit.SECONDS)
                    .readTimeout(240, TimeUnit.SECONDS)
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
     * Callers get no callback, so they cannot tell when or whether the send finished. The context
     * must still be able to show a toast or dialog when the reply arrives later.
     */
    public static void sendFeedback(Context context, FeedbackModel feedbackModel) {
        getRetrofit()
                .create(IPFBalance.class)
                .sendFeedback(feedbackModel)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only exactly 200 counts as success; every other code goes to the error
                        // dialog path.
                        if (response.code() == 200)
                        {
                            Toast.makeText(context, ""+response.body(), Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The dialog callback only dismisses the dialog, and no retry is
                            // offered.
                            DialogUtils.showErrorFromResponse(context, response.errorBody(), new DialogUtils.DialogCallback() {
                                @Override
                                public void onDialogAction(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(context, "Error sending your feedback.", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
