package com.norrerio.pf.api;

import com.norrerio.pf.models.AddUserRequestModel;
import com.norrerio.pf.models.AndroidSetting;
import com.norrerio.pf.models.BannerVModel;
import com.norrerio.pf.models.ContactSyncRequestModel;
import com.norrerio.pf.models.DownloadModel;
import com.norrerio.pf.models.DynamicDialogResponseModel;
import com.norrerio.pf.models.DynamicSurveyResponseModel;
import com.norrerio.pf.models.EPFOInsuranceOrderModel;
import com.norrerio.pf.models.EPFOInsurancePaymentUrlModel;
import com.norrerio.pf.models.EPFOInsurancePlanModel;
import com.norrerio.pf.models.FAQResponseModel;
import com.norrerio.pf.models.FeedbackModel;
import com.norrerio.pf.models.LoanSurveyRequestModel;
import com.norrerio.pf.models.NewsResponseModel;
import com.norrerio.pf.models.ReferHRLeadRequestModel;
import com.norrerio.pf.models.ModifyBasicDetail1CaptchaResponseModel;
import com.norrerio.pf.models.ModifyBasicDetail2GetDataModel;
import com.norrerio.pf.models.ModifyBasicDetail3SubmitDataRequestModel;
import com.norrerio.pf.models.OnlineActUANModel;
import com.norrerio.pf.models.OnlineUANActCaptchaResponseModel;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.PassbookDataRequestModel;
import com.norrerio.pf.models.EPFOModels.PasswordModel;
import com.norrerio.pf.models.IncomeTaxSlabResponseModel;
import com.norrerio.pf.models.LoanCalculationModel;
import com.norrerio.pf.models.LoanEligibilityModel;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.ProfileResponseModel;
import com.norrerio.pf.models.ServiceHistoryDetailsModel;
import com.norrerio.pf.models.UserProfileModel;
import com.norrerio.pf.models.ViewProfileDetails;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * The app's own server, behind every *Api class. Each path is the method's name, relative to the
 * base URL of the calling Api class (EPFOService/ or factob/). A model goes as a JSON body by
 * POST; plain strings go as query parameters of the same name by GET.
 */
public interface IPFBalance {

    // EpfoApi: each step of the member-portal flows sends what the app read from the portal and
    // gets back the next request to make.

    @POST("getEPFORequestDataModel")
    Call<EPFORequestDataModel> getEPFORequestDataModel(@Body KeyValuePairRequestModel request);

    @POST("getViewProfileUrlFromMemberPage")
    Call<EPFORequestDataModel> getViewProfileUrlFromMemberPage(@Body KeyValuePairRequestModel request);

    @POST("getTokenForVerifyOTPLoginInEPFO")
    Call<EPFORequestDataModel> getTokenForVerifyOTPLoginInEPFO(@Body KeyValuePairRequestModel request);

    @POST("getForgotPasswordUrlFromMemberPage")
    Call<EPFORequestDataModel> getForgotPasswordUrlFromMemberPage(@Body KeyValuePairRequestModel request);

    @POST("getHomeTokenFromGettingDataPage")
    Call<EPFORequestDataModel> getHomeTokenFromGettingDataPage(@Body KeyValuePairRequestModel request);

    @POST("getValidateLoginDetails")
    Call<EPFORequestDataModel> getValidateLoginDetails(@Body KeyValuePairRequestModel request);

    @POST("getUANCardUrlFromMemberPage")
    Call<EPFORequestDataModel> getUANCardUrlFromMemberPage(@Body KeyValuePairRequestModel request);

    @POST("getPassbookDetailData")
    Call<EPFORequestDataModel> getPassbookDetailData(@Body KeyValuePairRequestModel request);

    @POST("getClaimStatusDetailData")
    Call<EPFORequestDataModel> getClaimStatusDetailData(@Body KeyValuePairRequestModel request);

    @POST("getPassbookDataList")
    Call<EPFORequestDataModel> getPassbookDataList(@Body KeyValuePairRequestModel request);

    @POST("getPassbookClaimStatusDetailData")
    Call<EPFORequestDataModel> getPassbookClaimStatusDetailData(@Body KeyValuePairRequestModel request);

    @POST("getPassbookTokenFromHomePage")
    Call<EPFORequestDataModel> getPassbookTokenFromHomePage(@Body KeyValuePairRequestModel request);

    @POST("getUANCardDownloadUrlFromMemberPage")
    Call<EPFORequestDataModel> getUANCardDownloadUrlFromMemberPage(@Body KeyValuePairRequestModel request);

    @POST("getOTPForResetPassword")
    Call<EPFORequestDataModel> getOTPForResetPassword(@Body KeyValuePairRequestModel request);

    @POST("getVerifyOTPAndResetPassword")
    Call<EPFORequestDataModel> getVerifyOTPAndResetPassword(@Body KeyValuePairRequestModel request);

    @POST("getValidateLoginDetailsForResetPassword")
    Call<EPFORequestDataModel> getValidateLoginDetailsForResetPassword(@Body KeyValuePairRequestModel request);

    @POST("getServiceHistoryUrlFromMemberPage")
    Call<EPFORequestDataModel> getServiceHistoryUrlFromMemberPage(@Body KeyValuePairRequestModel request);

    @POST("getActivateUANUrlFromMemberPage")
    Call<EPFORequestDataModel> getActivateUANUrlFromMemberPage(@Body KeyValuePairRequestModel request);

    @POST("getKnowYourUANUrlFromMemberPage")
    Call<EPFORequestDataModel> getKnowYourUANUrlFromMemberPage(@Body KeyValuePairRequestModel request);

    @POST("getPassbookClaimTokenFromGettingDataPage")
    Call<EPFORequestDataModel> getPassbookClaimTokenFromGettingDataPage(@Body KeyValuePairRequestModel request);

    @POST("getCaptchaForTwoFactorAuthentication")
    Call<EPFORequestDataModel> getCaptchaForTwoFactorAuthentication(@Body KeyValuePairRequestModel request);

    @POST("getChangePasswordURLOnLoginSuccess")
    Call<EPFORequestDataModel> getChangePasswordURLOnLoginSuccess(@Body KeyValuePairRequestModel request);

    @POST("getPassbookDataFromHTML")
    Call<PassbookDataModel> getPassbookDataFromHTML(@Body PassbookDataRequestModel request);

    @POST("getProfileDetailsFromHtml")
    Call<ViewProfileDetails> getProfileDetailsFromHtml(@Body KeyValuePairRequestModel request);

    @POST("getServiceDetailsFromHtml")
    Call<ServiceHistoryDetailsModel> getServiceDetailsFromHtml(@Body KeyValuePairRequestModel request);

    @POST("getEncryptedPassword")
    Call<PasswordModel> getEncryptedPassword(@Body Map<String, String> request);

    /**
     * The reply is a JSON string, which GsonConverterFactory reads.
     */
    @POST("GetEncryptedOtpForMemberPortal")
    Call<String> GetEncryptedOtpForMemberPortal(@Body KeyValuePairRequestModel request);

    // PassbookApi

    @GET("getPassbookRequest")
    Call<EPFORequestDataModel> getPassbookRequest(@Query("uan") String uan);

    /**
     * A multipart upload of the downloaded passbook PDF ("File") with its text parts.
     */
    @Multipart
    @POST("savePassbook")
    Call<String> savePassbook(@PartMap Map<String, RequestBody> parts, @Part MultipartBody.Part file);

    // UserProfileApi

    @GET("getUserProfileByEmail")
    Call<UserProfileModel> getUserProfileByEmail(@Query("email") String email);

    @POST("addOrUpdateUserProfile")
    Call<ProfileResponseModel> addOrUpdateUserProfile(@Body AddUserRequestModel request);

    /**
     * The app's settings (AndroidSetting), which the dashboard keeps in the preferences the screens read.
     */
    @GET("getAndroidSetting")
    Call<AndroidSetting> getAndroidSetting();

    // ActivateUanApi (factob): online UAN activation. Step 3's reply is a JSON string.

    @GET("getActivateUANStep1GetCaptcha")
    Call<OnlineUANActCaptchaResponseModel> getActivateUANStep1GetCaptcha();

    @POST("getActivateUANStep2GetOTP")
    Call<OnlineActUANModel> getActivateUANStep2GetOTP(@Body OnlineActUANModel request);

    @POST("getActivateUANStep3Submit")
    Call<String> getActivateUANStep3Submit(@Body OnlineActUANModel request);

    // ModifyBasicDetailApi (factob): modify basic details. Step 3's reply is a JSON string.

    @GET("getModifyBasicDetail1Captcha")
    Call<ModifyBasicDetail1CaptchaResponseModel> getModifyBasicDetail1Captcha();

    @POST("getModifyBasicDetail2GetData")
    Call<ModifyBasicDetail2GetDataModel.Response> getModifyBasicDetail2GetData(@Body ModifyBasicDetail2GetDataModel.Request request);

    @POST("getModifyBasicDetail3SubmitData")
    Call<String> getModifyBasicDetail3SubmitData(@Body ModifyBasicDetail3SubmitDataRequestModel request);

    // LoanCalculationApi and LoanEligibilityApi: the signed-in member's saved calculations (401
    // without the member's token). The saves answer with a message text for the app to show.

    @GET("getLoanCalculation")
    Call<List<LoanCalculationModel>> getLoanCalculation(@Query("profileId") String profileId);

    @POST("addLoanCalculation")
    Call<String> addLoanCalculation(@Query("packageName") String packageName, @Query("userName") String userName,
                                    @Query("userProfileId") String userProfileId, @Query("loanType") String loanType,
                                    @Query("amountPreference") String amountPreference, @Query("loanGoal") String loanGoal,
                                    @Query("amountIndicator") String amountIndicator, @Query("deritives") String deritives,
                                    @Query("occupation") String occupation, @Query("propertyType") String propertyType,
                                    @Query("loanAmount") Double loanAmount, @Query("currentIncome") Double currentIncome,
                                    @Query("emi") Double emi, @Query("age") Integer age, @Query("income") Double income,
                                    @Query("existingLoans") String existingLoans);

    @GET("getLoanEligibilityCalculation")
    Call<List<LoanEligibilityModel>> getLoanEligibilityCalculation(@Query("profileId") String profileId);

    @POST("addLoanEligibilityCalculation")
    Call<String> addLoanEligibilityCalculation(@Body LoanEligibilityModel request);

    // TaxSlabApi

    @GET("getTaxSlab")
    Call<List<IncomeTaxSlabResponseModel>> getTaxSlab();

    // DynamicDialogApi: a dialog the server defines for a screen (answers 204 when there is none)

    @GET("getDynamicDialog")
    Call<DynamicDialogResponseModel> getDynamicDialog(@Query("key") String key);

    // NewsApi: the news newer than the last stored id

    @GET("getNews")
    Call<List<NewsResponseModel>> getNews(@Query("lastId") String lastId);

    // FaqApi and DownloadFolderApi: the FAQs, and the forms tree one folder at a time (tanNo names
    // the folder, "" the top one)

    @GET("getFAQ")
    Call<List<FAQResponseModel>> getFAQ();

    @GET("stepNextFolder")
    Call<DownloadModel> stepNextFolder(@Query("minorVersion") String minorVersion, @Query("tanNo") String tanNo,
                                       @Query("token") String token, @Query("userName") String userName);

    @GET("stepPrevFolder")
    Call<DownloadModel> stepPrevFolder(@Query("minorVersion") String minorVersion, @Query("tanNo") String tanNo,
                                       @Query("token") String token, @Query("userName") String userName);

    // InsuranceApi: products, a product's plan with its card image and documents (Base64 text), a
    // new order's payment page, and the user's orders. The order's values are named as its caller
    // gives them.

    @GET("getInsuranceProducts")
    Call<List<BannerVModel>> getInsuranceProducts();

    @GET("getInsurancePlan")
    Call<EPFOInsurancePlanModel> getInsurancePlan(@Query("productId") String productId);

    @GET("getPlanDocument")
    Call<String> getPlanDocument(@Query("name") String name);

    @GET("getPlanImage")
    Call<String> getPlanImage(@Query("iconURL") String iconURL);

    @GET("createPaymentForInsurance")
    Call<EPFOInsurancePaymentUrlModel> createPaymentForInsurance(@Query("productId") String productId, @Query("planId") String planId,
                                                                 @Query("userId") String userId, @Query("proposerName") String proposerName,
                                                                 @Query("referUserEmail") String referUserEmail, @Query("customerName") String customerName,
                                                                 @Query("gender") String gender, @Query("phone") String phone,
                                                                 @Query("email") String email, @Query("dob") String dob,
                                                                 @Query("pincode") int pincode);

    @GET("getOrderData")
    Call<List<EPFOInsuranceOrderModel>> getOrderData(@Query("userId") String userId);

    // HrLeadApi and ReferrerApi: a referred HR contact; the name of the user who sent an invite

    @POST("saveHRLead")
    Call<String> saveHRLead(@Body ReferHRLeadRequestModel request);

    @GET("getReferrerByProfileId")
    Call<String> getReferrerByProfileId(@Query("id") String id);

    // LoanSurveyApi, FeedbackApi, ContactSyncApi

    @GET("getDynamicLoanSurvey")
    Call<DynamicSurveyResponseModel> getDynamicLoanSurvey(@Query("screenType") String screenType);

    @POST("addLoanSurvey")
    Call<String> addLoanSurvey(@Body LoanSurveyRequestModel request);

    @POST("sendFeedback")
    Call<String> sendFeedback(@Body FeedbackModel request);

    @POST("syncContacts")
    Call<String> syncContacts(@Body ContactSyncRequestModel request);
}
