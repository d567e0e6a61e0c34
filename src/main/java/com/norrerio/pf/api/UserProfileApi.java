/*
 * Handles the user profile calls: looking up a profile by email, adding or updating one from an
 * AddUserRequestModel, and reading the server-held AndroidSetting. All of them go through one
 * lazily created Retrofit client with TokenInterceptor. Each returns its result through its
 * Callback after enqueue.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.AddUserRequestModel;
import com.norrerio.pf.models.AndroidSetting;
import com.norrerio.pf.models.ProfileResponseModel;
import com.norrerio.pf.models.UserProfileModel;

import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserProfileApi {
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

    public static void fetchUserProfileByEmail(Context myContext, String email, Callback<UserProfileModel> callback) {
        // The reply is a single UserProfileModel for the given email, not a list.
        getRetrofit().create(IPFBalance.class)
                .getUserProfileByEmail(email)
                .enqueue(callback);
    }

    public static void addOrUpdateUserProfile(Context myContext, AddUserRequestModel addUserRequestModel, Callback<ProfileResponseModel> callback) {
        // One call covers both adding and updating. The reply is a ProfileResponseModel rather
        // than the request type.
        getRetrofit().create(IPFBalance.class)
                .addOrUpdateUserProfile(addUserRequestModel)
                .enqueue(callback);
    }

    /**
     * The app's settings for this install, as the server holds them.
     */
    public static void fetchAndroidSetting(Context myContext, Callback<AndroidSetting> callback) {
        getRetrofit().create(IPFBalance.class)
                .getAndroidSetting()
                .enqueue(callback);
    }

    public static void noOp(Context context, String uan, String captcha) {
    }
}
