/*
 * Static entry points for the member-portal flow. Retrofit wrappers hand a request model to an
 * EpfoApi call and forward the answer to a typed callback. OkHttp helpers turn an
 * EPFORequestDataModel into a Request and start a new thread running DataRequestTask,
 * ProfileRequestTask, RawRequestTask, BitmapFetchTask or CookieFetchTask, each built on
 * createHttpClient. Model editors change the key-value body in place for the captcha and OTP
 * steps. The execute methods and fetchBalanceCookie share the EPFOBalSharedPrefs file, where
 * CookieFetchTask stores Prefs_epfoCookie and failures blank it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.norrerio.pf.api.EpfoApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.ServiceHistoryDetailsModel;
import com.norrerio.pf.models.ViewProfileDetails;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Static helpers for the member-portal flow behind view profile, service history and the UAN
 * card (EpfoRequests holds the reset-password flow's). Retrofit methods report through the
 * callback; the OkHttpClient methods start a thread whose task posts results with
 * AppUtils.runOnUiThread.
 */
public class EpfoProfileRequests {

    /**
     * Gets the code and the whole Retrofit Response for every code; body() may be null off the 200
     * path, so callers test it before use.
     */
    public interface ResponseCallback {
        void onResult(int statusCode, Response<EPFORequestDataModel> response);
    }

    /**
     * Used by DataRequestTask, CookieFetchTask and executeTextRequest: body holds page text only
     * on a 200 and is otherwise null, while message is empty on success and a displayable string
     * or empty on failure.
     */
    public interface TextResponseCallback {
        void onResult(int statusCode, String body, String message);
    }

    /**
     * Used by ProfileRequestTask and RawRequestTask. The page text arrives only as the body
     * string, since the passed Response's body has already been read or closed. The Response is
     * null on time-outs and failures, and in RawRequestTask for non-redirect errors.
     */
    public interface RawResponseCallback {
        void onResult(int statusCode, okhttp3.Response response, String body);
    }

    /**
     * The bitmap is non-null only when a 200 body decoded as an image; both 200 and 408 can come
     * with a null bitmap.
     */
    public interface BitmapCallback {
        void onResult(int statusCode, Bitmap bitmap, String message);
    }

    /**
     * Gets 200 with a non-null body, 400 for any other response whatever its real code, or 500
     * with a null Response when the call fails.
     */
    public interface EncryptedOtpCallback {
        void onResult(int statusCode, Response<String> response);
    }

    public interface ProfileCallback {
        void onResult(int statusCode, Response<ViewProfileDetails> response);
    }

    public interface ServiceHistoryCallback {
        void onResult(int statusCode, Response<ServiceHistoryDetailsModel> response);
    }

    /**
     * Builds a new client on each call; nothing here keeps one between requests. Connect and read
     * timeouts are each 240 seconds, so a stalled portal can hold a worker thread for minutes
     * before a SocketTimeoutException reaches the task's time-out branch. With retries off, the
     * first connection failure surfaces as an exception in the task.
     */
    static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(240, TimeUnit.SECONDS)
                .readTimeout(240, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // The certificate is checked against the host that the request targets
                        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        return verifier.verify(hostname, session);
                    }
                })
                .retryOnConnectionFailure(false)
                // The callers read the portal's 302 and 303 themselves
                .followRedirects(false)
                .build();
    }

    /**
     * Forwards every Retrofit response to the callback. Both branches make the same call, so a
     * non-200 code or a null body reaches the caller and must be checked there. A transport
     * failure never calls back: it logs the message and, unless the Activity is finishing, posts
     * an error alert, so a caller waiting on the callback hears nothing.
     */
    public static void requestTwoFactorCaptcha(final Context context, KeyValuePairRequestModel body, final ResponseCallback callback) {
        EpfoApi.getCaptchaForTwoFactorAuth(context, body, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());

                final Context cx = context;

                // The cast runs before the finishing check, so a context that is not an Activity
                // throws ClassCastException inside Retrofit's failure callback.
                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });
    }

    /**
     * Same contract as requestTwoFactorCaptcha: every response is forwarded, and a failure shows a
     * dialog without calling back.
     */
    public static void validateLoginDetails(final Context context, KeyValuePairRequestModel body, final ResponseCallback callback) {
        EpfoApi.validateLoginDetailsForResetPassword(context, body, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());

                final Context cx = context;

                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts a new thread for each call with no handle kept, so the request cannot be cancelled
     * from here. context must be an Activity because the task checks isFinishing on every path.
     */
    public static void runBitmapRequest(Context context, EPFORequestDataModel generatedRequest, BitmapCallback callback) {
        new Thread(new BitmapFetchTask(generatedRequest, context, callback)).start();
    }


    /**
     * Returns the value of the first body entry whose key is exactly "captcha", or an empty string
     * when the model, its body or a match is missing. Every key the loop reaches must be non-null,
     * as a method is called on each.
     */
    public static String getCaptchaValue(EPFORequestDataModel epforequestbody) {
        if (epforequestbody != null && epforequestbody.getBody() != null && epforequestbody.getBody().size() > 0) {
            for (int a = 0; a < epforequestbody.getBody().size(); a++) {
                // Exact match, unlike the contains() tests in setCaptchaValue,
                // removeCaptchaAndSetOtp and removeCaptchaField: a key "captchaCode" is skipped
                // here yet is written or removed by those methods.
                if (epforequestbody.getBody().get(a).getKey().contentEquals("captcha")) {
                    return epforequestbody.getBody().get(a).getValue();
                }
            }
        }

        return "";
    }

    /**
     * Same contract as requestTwoFactorCaptcha. context must be an Activity for the failure path.
     */
    public static void requestChangePasswordUrl(Context context, KeyValuePairRequestModel body, final ResponseCallback callback) {
        EpfoApi.getChangePasswordUrl(context, body, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());

                final Context cx = context;

                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });

    }

    /**
     * Unlike the other Retrofit wrappers, failures reach the callback instead of a dialog, and
     * this method never casts context.
     */
    public static void requestEncryptedOtp(final Context context, KeyValuePairRequestModel body, final EncryptedOtpCallback callback) {
        EpfoApi.getEncryptedOtp(context, body, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.code() == 200) {
                    // A 200 with a null body sends no callback at all, so the caller hears nothing
                    // for that case.
                    if (response.body() != null) {
                        callback.onResult(response.code(), response);
                    }
                } else {
                    // Any non-200 code is replaced: a real 503 reaches the callback as 400, with
                    // the original Response still attached.
                    callback.onResult(400, response);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("getCaptchaFromServer", "onFailure: " + t.getMessage());
                callback.onResult(500, null);
            }
        });
    }

    /**
     * Starts CookieFetchTask on a new thread with the EPFOBalSharedPrefs file, where the task
     * saves Prefs_epfoCookie and serverId; the execute methods blank Prefs_epfoCookie in the same
     * file when they fail. context must be an Activity for the task's finishing checks.
     */
    public static void fetchBalanceCookie(Context context, TextResponseCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        Thread cookieThread = new Thread(new CookieFetchTask(prefs, context, callback));
        cookieThread.start();
    }

    /**
     * Edits the model in place and returns the same instance. Every entry whose key contains
     * "captcha" is removed, and each entry keyed exactly "otpEnt.otp" gets otp. For keys [captcha,
     * captchaId, otpEnt.otp, uan], the loop removes index 0 twice, sets index 0, and leaves
     * [otpEnt.otp=otp, uan]. A null model or empty body is returned as is.
     */
    public static EPFORequestDataModel removeCaptchaAndSetOtp(String captcha, String otp, EPFORequestDataModel epforequestbody) {
        if (epforequestbody != null && epforequestbody.getBody() != null && epforequestbody.getBody().size() > 0) {
            for (int a = 0; a < epforequestbody.getBody().size(); a++) {
                if (epforequestbody.getBody().get(a).getKey().contains("captcha")) {
                    // The next entry moves into this index, so it is looked at again.
                    epforequestbody.getBody().remove(a--);
                    continue;
                }

                // An exact key match, so only an entry named otpEnt.otp receives the OTP; a key
                // like otpEnt.otpConfirm keeps its value.
                if (epforequestbody.getBody().get(a).getKey().equals("otpEnt.otp")) {
                    epforequestbody.getBody().get(a).setValue(otp);
                }
            }
        }

        return epforequestbody;
    }

    /**
     * Writes captchaValue into the first entry whose key contains "captcha", a substring match,
     * and stops there. The same instance is returned, unchanged if nothing matches.
     */
    public static EPFORequestDataModel setCaptchaValue(String captchaValue, EPFORequestDataModel epforequestbody) {
        if (epforequestbody != null && epforequestbody.getBody() != null && epforequestbody.getBody().size() > 0) {
            for (int a = 0; a < epforequestbody.getBody().size(); a++) {
                if (epforequestbody.getBody().get(a).getKey().contains("captcha")) {

                    epforequestbody.getBody().get(a).setValue(captchaValue);
                    break;


                }
            }
        }

        return epforequestbody;
    }


    /**
     * Same contract as requestTwoFactorCaptcha, for the profile model.
     */
    public static void requestViewProfile(final Context context, KeyValuePairRequestModel body, final ProfileCallback callback) {
        EpfoApi.getProfileDetailsFromHtml(context, body, new Callback<ViewProfileDetails>() {
            @Override
            public void onResponse(Call<ViewProfileDetails> call, Response<ViewProfileDetails> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<ViewProfileDetails> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());
                final Context cx = context;
                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a request from the model and runs it on a new DataRequestTask thread, whose result
     * reaches callback on the UI thread. When the device is offline, only a dismiss-only network
     * dialog is posted and callback is never called. A failure while preparing, such as a null
     * method, calls back 500 and blanks Prefs_epfoCookie.
     */
    public static void executeTextRequest(final Context context, EPFORequestDataModel generatedRequest, TextResponseCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        try {

            if (AppUtils.isNetworkAvailable()) {
                OkHttpClient httpClient = createHttpClient();
                if (httpClient != null) {

                    //Build Request
                    Request httprequest = null;

                    //If POST request
                    if (generatedRequest.getMethod().equalsIgnoreCase("POST")) {

                        // The method match ignores case, so "post" and "POST" both take the POST
                        // builder.
                        httprequest = EpfoRequestHelper.buildPostRequest(generatedRequest);

                    }

                    //if GET request
                    else if (generatedRequest.getMethod().equalsIgnoreCase("GET")) {

                        httprequest = buildRequest(generatedRequest);

                    }

                    // A method such as PUT leaves this null, and the call returns without starting
                    // a thread or calling back.
                    if (httprequest != null) {
                        Thread captchaThread = new Thread(new DataRequestTask(httpClient, httprequest, callback, context, prefs));
                        captchaThread.start();
                    }
                }
            } else {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
            }


        } catch (Exception e) {
            // This runs on the caller's thread, not through AppUtils.runOnUiThread like the task
            // results.
            callback.onResult(500, null, "");
            prefs.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        } catch (Throwable t) {
            prefs.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            t.printStackTrace();
        }
    }

    /**
     * Same flow as executeTextRequest, but ProfileRequestTask runs it and the okhttp3.Response is
     * passed on to the callback.
     */
    public static void executeRawRequest(final Context context, EPFORequestDataModel generatedRequest, RawResponseCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        try {

            if (AppUtils.isNetworkAvailable()) {

            OkHttpClient httpClient = createHttpClient();
            if (httpClient != null) {

                //Build Request
                Request httprequest = null;

                //If POST request
                if (generatedRequest.getMethod().equalsIgnoreCase("POST")) {

                    httprequest = EpfoRequestHelper.buildPostRequest(generatedRequest);

                }

                //if GET request
                else if (generatedRequest.getMethod().equalsIgnoreCase("GET")) {

                    httprequest = buildRequest(generatedRequest);

                }

                if (httprequest != null) {
                    Thread profileThread = new Thread(new ProfileRequestTask(httpClient,
                            httprequest, callback, context, prefs));
                    profileThread.start();
                }
            }
        } else {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });

                }
            });
        }


        } catch (Exception e) {
            // Setup failures send 500 with a null Response and an empty body string on the calling
            // thread.
            callback.onResult(500, null, "");
            prefs.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        } catch (Throwable t) {
            prefs.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            t.printStackTrace();
        }
    }


    /**
     * Same contract as requestTwoFactorCaptcha, for the service-history model.
     */
    public static void requestServiceHistory(final Context context, KeyValuePairRequestModel body, final ServiceHistoryCallback callback) {
        EpfoApi.getServiceDetailsFromHtml(context, body, new Callback<ServiceHistoryDetailsModel>() {
            @Override
            public void onResponse(Call<ServiceHistoryDetailsModel> call, Response<ServiceHistoryDetailsModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<ServiceHistoryDetailsModel> call, Throwable t) {
                Log.d("TAG", "service history onFailure: " + t.getMessage());
                final Context cx = context;
                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });
    }

    /**
     * Same contract as requestTwoFactorCaptcha.
     */
    public static void requestServiceHistoryUrl(final Context context, KeyValuePairRequestModel body, final ResponseCallback callback) {
        EpfoApi.getServiceHistoryUrl(context, body, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());

                final Context cx = context;

                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });
    }

    /**
     * Same contract as requestTwoFactorCaptcha.
     */
    public static void requestUanCardDownloadUrl(final Context context, KeyValuePairRequestModel body, final ResponseCallback callback) {
        EpfoApi.getUanCardDownloadUrl(context, body, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());

                final Context cx = context;

                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });

    }

    /**
     * Same contract as requestTwoFactorCaptcha.
     */
    public static void requestUanCardUrl(final Context context, KeyValuePairRequestModel body, final ResponseCallback callback) {
        EpfoApi.getUanCardUrl(context, body, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());
                final Context cx = context;
                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });
    }

    /**
     * Same preparation as executeTextRequest, but RawRequestTask runs the request, so 302 and 303
     * come back with their Response and error bodies are parsed for Message. Unlike the other two
     * execute methods, a failure while preparing only blanks Prefs_epfoCookie and prints the stack
     * trace; callback is never called.
     */
    public static void executeLoggedRequest(final Context context, EPFORequestDataModel generatedRequest, RawResponseCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        try {

            if (AppUtils.isNetworkAvailable()) {
                OkHttpClient httpClient = createHttpClient();
                if (httpClient != null) {

                    //Build Request
                    Request httprequest = null;

                    //If POST request
                    if (generatedRequest.getMethod().equalsIgnoreCase("POST")) {

                        httprequest = EpfoRequestHelper.buildPostRequest(generatedRequest);
                        // Logs the built request object, on the POST path only.
                        Log.d("TAG", "getResponseFromGeneratedRequest: " + httprequest);

                    }

                    //if GET request
                    else if (generatedRequest.getMethod().equalsIgnoreCase("GET")) {

                        httprequest = buildRequest(generatedRequest);

                    }

                    if (httprequest != null) {
                        Thread loggedThread = new Thread(new RawRequestTask(httpClient, httprequest, callback, context, prefs));
                        loggedThread.start();
                    }
                }
            } else {
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            prefs.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        } catch (Throwable t) {
            prefs.edit().putString("Prefs_epfoCookie", "").apply();
            t.printStackTrace();
        }
    }

    /**
     * Same contract as requestTwoFactorCaptcha.
     */
    public static void requestViewProfileUrl(final Context context, KeyValuePairRequestModel body, final ResponseCallback callback) {
        EpfoApi.getViewProfileUrl(context, body, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(final Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());

                final Context cx = context;

                if (!((Activity) cx).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");

                        }
                    });
                }
            }
        });

    }

    /**
     * Builds a GET, the Request.Builder default, to the trimmed URL, so a URL with surrounding
     * spaces or a trailing newline still parses. A null URL throws NullPointerException and an
     * unparsable one makes url() throw IllegalArgumentException; both reach the caller's catch.
     * The model's body entries are not used.
     */
    public static Request buildRequest(EPFORequestDataModel generatedRequest) {
        Request.Builder request = new Request.Builder()
                .url(generatedRequest.getAPIURL().trim());

        if (generatedRequest.getHeader() != null && generatedRequest.getHeader().size() > 0) {
            for (int g = 0; g < generatedRequest.getHeader().size(); g++) {
                // addHeader appends rather than replaces, so two entries with the same key send
                // that header twice.
                request.addHeader(generatedRequest.getHeader().get(g).getKey(), generatedRequest.getHeader().get(g).getValue());
            }
        }

        return request.build();
    }


    /**
     * Removes only the first body entry whose key contains "captcha" and returns the same
     * instance; for keys [uan, captcha, captchaId] it leaves [uan, captchaId].
     * removeCaptchaAndSetOtp is the variant that removes all matches.
     */
    public static EPFORequestDataModel removeCaptchaField(EPFORequestDataModel getEpforequestbody) {
        if (getEpforequestbody != null && getEpforequestbody.getBody() != null && getEpforequestbody.getBody().size() > 0) {
            for (int a = 0; a < getEpforequestbody.getBody().size(); a++) {
                if (getEpforequestbody.getBody().get(a).getKey().contains("captcha")) {
                    getEpforequestbody.getBody().remove(a);

                    break;
                }
            }
        }

        return getEpforequestbody;
    }
}
