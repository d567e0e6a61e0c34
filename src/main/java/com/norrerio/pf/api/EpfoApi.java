/*
 * Forwards EPFO member-portal requests to the EPFOService endpoints of IPFBalance, each public
 * method taking a request model and the caller's Retrofit callback. Every method gets the shared
 * Retrofit instance, builds an IPFBalance proxy, picks one endpoint and enqueues it, so it returns
 * immediately and the result arrives asynchronously. Most methods take a KeyValuePairRequestModel
 * and reply with EPFORequestDataModel, while a few use other request or response types. The client
 * adds a TokenInterceptor and uses 240-second connect and read timeouts.
 */
package com.norrerio.pf.api;

import android.content.Context;

import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.PassbookDataRequestModel;
import com.norrerio.pf.models.EPFOModels.PasswordModel;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.ServiceHistoryDetailsModel;
import com.norrerio.pf.models.ViewProfileDetails;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EpfoApi {

    private static Retrofit retrofit;

    /**
     * Created on the first call from any method below and reused afterward, so every EPFO request
     * shares one OkHttp client, its connection pool and its TokenInterceptor.
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()
                    .connectTimeout(240, TimeUnit.SECONDS)
                    .readTimeout(240, TimeUnit.SECONDS)
                    .addInterceptor(new TokenInterceptor())
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl("https://pfapp.example/EPFOService/")
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Like the other EPFORequestDataModel methods here, it passes the request model through
     * unchanged and differs from them only in the IPFBalance endpoint it calls. Because the types
     * match, the compiler cannot catch a mix-up between two of them.
     */
    public static void getEpfoRequestData(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getEPFORequestDataModel(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * getViewProfileUrl, getUanCardUrl, getForgotPasswordUrl, getServiceHistoryUrl,
     * getActivateUanUrl and getKnowYourUanUrl each call a different FromMemberPage endpoint with
     * identical types, so check the IPFBalance method name when editing one.
     */
    public static void getViewProfileUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getViewProfileUrlFromMemberPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * The enqueued call returns at once. On Android, Retrofit delivers onResponse and onFailure on
     * the main thread, so the callback may update views.
     */
    public static void getTokenForVerifyOtpLogin(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getTokenForVerifyOTPLoginInEPFO(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getForgotPasswordUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getForgotPasswordUrlFromMemberPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * getHomeToken and getPassbookClaimToken read from GettingDataPage endpoints, while
     * getPassbookToken reads from a HomePage one; all three return EPFORequestDataModel.
     */
    public static void getHomeToken(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getHomeTokenFromGettingDataPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * validateLoginDetails and validateLoginDetailsForResetPassword take and return the same types
     * but call separate IPFBalance endpoints.
     */
    public static void validateLoginDetails(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getValidateLoginDetails(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getUanCardUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getUANCardUrlFromMemberPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * getPassbookDetailData and getPassbookDataList both reply with EPFORequestDataModel, unlike
     * getPassbookDataFromHtml, which has its own request and response models.
     */
    public static void getPassbookDetailData(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPassbookDetailData(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * The only method that takes a PassbookDataRequestModel; Gson parses the reply straight into
     * PassbookDataModel instead of the generic EPFORequestDataModel.
     */
    public static void getPassbookDataFromHtml(Context context, PassbookDataRequestModel keyValuePairRequestModels, Callback<PassbookDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPassbookDataFromHTML(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * Gson converts this reply into ViewProfileDetails, and the reply of getServiceDetailsFromHtml
     * into ServiceHistoryDetailsModel, instead of the generic EPFORequestDataModel.
     */
    public static void getProfileDetailsFromHtml(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<ViewProfileDetails> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getProfileDetailsFromHtml(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * The only method that takes a plain map instead of a request model; the map goes to
     * getEncryptedPassword unchanged and the reply converts to PasswordModel.
     */
    public static void getEncryptedPassword(Context context, Map<String, String> map, Callback<PasswordModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getEncryptedPassword(map)
                .enqueue(callback);
    }

    /**
     * The reply type here is String, so the caller gets the converted body text and no model
     * object.
     */
    public static void getEncryptedOtp(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<String> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .GetEncryptedOtpForMemberPortal(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getServiceDetailsFromHtml(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<ServiceHistoryDetailsModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getServiceDetailsFromHtml(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * getClaimStatusDetail and getPassbookClaimStatusDetail call separate claim-status endpoints
     * with identical request and response types.
     */
    public static void getClaimStatusDetail(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getClaimStatusDetailData(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getPassbookDataList(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPassbookDataList(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getPassbookClaimStatusDetail(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPassbookClaimStatusDetailData(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getPassbookToken(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPassbookTokenFromHomePage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * Pairs by name with getUanCardUrl, and both use the same types, so only the endpoint called
     * tells them apart.
     */
    public static void getUanCardDownloadUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getUANCardDownloadUrlFromMemberPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * getOtpForResetPassword, verifyOtpAndResetPassword and validateLoginDetailsForResetPassword
     * are independent calls here. The class keeps no state between requests, so any order among
     * them is up to the caller.
     */
    public static void getOtpForResetPassword(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getOTPForResetPassword(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void verifyOtpAndResetPassword(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getVerifyOTPAndResetPassword(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void validateLoginDetailsForResetPassword(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getValidateLoginDetailsForResetPassword(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getServiceHistoryUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getServiceHistoryUrlFromMemberPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getActivateUanUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getActivateUANUrlFromMemberPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getKnowYourUanUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getKnowYourUANUrlFromMemberPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getPassbookClaimToken(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getPassbookClaimTokenFromGettingDataPage(keyValuePairRequestModels)
                .enqueue(callback);
    }

    /**
     * Sends the same KeyValuePairRequestModel type as the login calls, and the reply converts to
     * EPFORequestDataModel like most methods here.
     */
    public static void getCaptchaForTwoFactorAuth(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getCaptchaForTwoFactorAuthentication(keyValuePairRequestModels)
                .enqueue(callback);
    }

    public static void getChangePasswordUrl(Context context, KeyValuePairRequestModel keyValuePairRequestModels, Callback<EPFORequestDataModel> callback) {
        getRetrofit()
                .create(IPFBalance.class)
                .getChangePasswordURLOnLoginSuccess(keyValuePairRequestModels)
                .enqueue(callback);
    }
}
