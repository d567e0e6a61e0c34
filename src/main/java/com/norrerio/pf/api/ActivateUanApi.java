/*
 * Starts the three server calls of UAN activation: fetching a captcha, asking for an OTP with an
 * OnlineActUANModel, and submitting that model. All three go through one shared Retrofit instance
 * and report back only through the caller's Callback. Nothing here makes them run in step order.
 */
package com.norrerio.pf.api;

import com.norrerio.pf.models.OnlineActUANModel;
import com.norrerio.pf.models.OnlineUANActCaptchaResponseModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivateUanApi {
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            // Created on the first call and kept in the static field for later calls. Connect and
            // read each time out after 240 seconds, and Retrofit reports a timeout to the
            // callback's onFailure.
            retrofit = new Retrofit.Builder().baseUrl("https://api.example/factob/")
                    .client(new okhttp3.OkHttpClient.Builder().connectTimeout(240, TimeUnit.SECONDS).readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new TokenInterceptor()).build())
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    public static void fetchActivateUanCaptcha(Callback<OnlineUANActCaptchaResponseModel> callback) {
        getRetrofit().create(IPFBalance.class)
                .getActivateUANStep1GetCaptcha()
                .enqueue(callback);
    }

    public static void fetchActivateUanStep2Otp(OnlineActUANModel onlineActUANModel, Callback<OnlineActUANModel> callback) {
        getRetrofit().create(IPFBalance.class)
                .getActivateUANStep2GetOTP(onlineActUANModel)
                .enqueue(callback);
    }

    public static void submitActivateUanStep3(OnlineActUANModel onlineActUANModel, Callback<String> callback) {
        getRetrofit().create(IPFBalance.class)
                .getActivateUANStep3Submit(onlineActUANModel)
                .enqueue(callback);
    }
}
