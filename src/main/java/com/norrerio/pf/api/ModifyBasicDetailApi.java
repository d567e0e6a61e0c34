/*
 * Wraps three IPFBalance calls, numbered 1 to 3, for modifying basic details: fetch a captcha,
 * fetch data with a request, then submit the edited data. Each enqueues on a shared Retrofit
 * client built lazily with a TokenInterceptor and 240-second timeouts, and the result comes back
 * through the caller's callback. The numbering is only in the names, and nothing in this class
 * makes a call wait for the previous step.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.ModifyBasicDetail1CaptchaResponseModel;
import com.norrerio.pf.models.ModifyBasicDetail2GetDataModel;
import com.norrerio.pf.models.ModifyBasicDetail3SubmitDataRequestModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ModifyBasicDetailApi {
    private static Retrofit retrofit;

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            okhttp3.OkHttpClient client =
                    new okhttp3.OkHttpClient.Builder()
                            .connectTimeout(240, TimeUnit.SECONDS)
                            .readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new TokenInterceptor())
                            .build();

            retrofit =
                    new Retrofit.Builder()
                            .baseUrl("https://pfapp.example/factob/")
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
        }
        return retrofit;
    }

    /**
     * Takes no request input; the reply converts to ModifyBasicDetail1CaptchaResponseModel.
     */
    public static void getModifyBasicDetail1Captcha(Context context, Callback<ModifyBasicDetail1CaptchaResponseModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getModifyBasicDetail1Captcha()
                .enqueue(callback);
    }

    /**
     * Request and response are the nested Request and Response types of
     * ModifyBasicDetail2GetDataModel, so both live in one model class.
     */
    public static void getModifyBasicDetail2Data(Context context, ModifyBasicDetail2GetDataModel.Request request, Callback<ModifyBasicDetail2GetDataModel.Response> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getModifyBasicDetail2GetData(request)
                .enqueue(callback);
    }

    /**
     * The submit reply is a plain String, not a model object.
     */
    public static void submitModifyBasicDetail3Data(Context context, ModifyBasicDetail3SubmitDataRequestModel requestModel, Callback<String> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getModifyBasicDetail3SubmitData(requestModel)
                .enqueue(callback);
    }

}
