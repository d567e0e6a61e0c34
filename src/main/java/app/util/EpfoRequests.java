/*
 * Entry points for the app's requests to the member portal. The Retrofit-based methods go through
 * EpfoApi and hand the Retrofit Response to a ResponseCallback whatever its status. The raw OkHttp
 * methods pick a Request builder by the model's method and start one of the Runnable tasks on a
 * new Thread. Those tasks report through ErrorCallback, ResponseBodyCallback or BitmapCallback.
 * The class and the tasks share the EPFOBalSharedPrefs preferences, whose Prefs_epfoCookie entry
 * is filled by fetchCookie and blanked after failures. The remaining helpers read or rewrite the
 * key/value body of an EPFORequestDataModel, or check password strength.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.norrerio.pf.api.EpfoApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpfoRequests {

    /**
     * Each caller gets a new client from here. It has 240-second connect and read timeouts and a
     * UserAgentInterceptor. Redirects are turned off, so 302 and 303 statuses reach the tasks,
     * which branch on them.
     */
    static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(240, TimeUnit.SECONDS)
                .readTimeout(240,TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .hostnameVerifier(new HostnameVerifier() {
                    // The session is checked against the host that was requested.
                    @Override
                    public boolean verify(String s, SSLSession session) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(s, session);

                    }
                    })
                .followRedirects(false)
                .build();
    }

    /**
     * The callback gets every HTTP status, 200 or not, with the raw Retrofit Response, so callers
     * must check the code and body themselves. On a transport failure it is never called; the
     * failure is logged and an error dialog is shown instead, which needs the context to be an
     * Activity.
     */
    public static void requestTwoFactorCaptcha(final Context context, KeyValuePairRequestModel model, ResponseCallback callback) {
        EpfoApi.getCaptchaForTwoFactorAuth(context, model, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: "+ t.getMessage());
                if (!((Activity) context).isFinishing()) {
                    AppUtils.runOnUiThread(() -> {
                        DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                    });
                }
            }
        });
    }

    /**
     * Same contract as requestTwoFactorCaptcha: every status goes to the callback, and failures
     * only show a dialog.
     */
    public static void validateLoginDetails(final Context context, KeyValuePairRequestModel model, ResponseCallback callback) {
        EpfoApi.validateLoginDetailsForResetPassword(context, model, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: "+ t.getMessage());
                if (!((Activity) context).isFinishing()) {
                    AppUtils.runOnUiThread(() -> {
                        DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                    });
                }
            }
        });
    }

    /**
     * Each call starts its own Thread running CaptchaFetcher, and the result comes back through
     * the BitmapCallback.
     */
    public static void fetchCaptchaImage(final Context context, EPFORequestDataModel model, BitmapCallback callback) {
        new Thread(new CaptchaFetcher(model, context, callback)).start();
    }

    /**
     * Returns the value of the first body entry whose key is exactly captcha. It returns an empty
     * string when the model or body is null or empty, or when no key matches. setCaptchaValue
     * matches by substring instead, so a key such as captchaText is found there but not here.
     */
    public static String getCaptchaValue(EPFORequestDataModel captchaModel) {
        String captchaValue = "";

        if (captchaModel != null && captchaModel.getBody() != null && captchaModel.getBody().size() > 0) {
            for (int i = 0; i < captchaModel.getBody().size(); i++) {
                if (captchaModel.getBody().get(i).getKey().contentEquals("captcha")) {
                    captchaValue = captchaModel.getBody().get(i).getValue();
                    break;
                }
            }
        }


        return captchaValue;
    }

    /**
     * Same contract as requestTwoFactorCaptcha: every status goes to the callback, and failures
     * only show a dialog.
     */
    public static void requestChangePasswordUrl(final Context context, KeyValuePairRequestModel model, ResponseCallback callback) {
        EpfoApi.getChangePasswordUrl(context, model, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: "+ t.getMessage());
                if (!((Activity) context).isFinishing()) {
                    AppUtils.runOnUiThread(() -> {
                        DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                    });
                }
            }
        });
    }

    /**
     * Same contract as requestTwoFactorCaptcha: every status goes to the callback, and failures
     * only show a dialog.
     */
    public static void requestResetPasswordOtp(final Context context, KeyValuePairRequestModel model, ResponseCallback callback) {
        EpfoApi.getOtpForResetPassword(context, model, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: "+ t.getMessage());
                if (!((Activity) context).isFinishing()) {
                    AppUtils.runOnUiThread(() -> {
                        DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                    });
                }
            }
        });
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The same file name is opened in every method of this class
     * that touches the stored cookie.
     */
    public static void fetchCookie(Context context, ErrorCallback callback) {
        final SharedPreferences preferences =
                context.getSharedPreferences(
                        "EPFOBalSharedPrefs", 0);
        new Thread(new CookieFetcher(preferences, context, callback)).start();
    }

    /**
     * Only POST and GET are handled: POST uses EpfoRequestHelper.buildPostRequest and GET uses
     * buildRequest below. Any other method leaves request null, so nothing is sent and the
     * callback is never called. With no network a dialog is shown, also without a callback.
     */
    public static void sendRequest(Context context, EPFORequestDataModel model, ErrorCallback callback) {
        final SharedPreferences preferences =
                context.getSharedPreferences(
                        "EPFOBalSharedPrefs", 0);
        try {
            if (AppUtils.isNetworkAvailable()) {
                OkHttpClient client = createHttpClient();
                if (client != null) {
                    Request request = null;
                    if (model.getMethod().equalsIgnoreCase("POST")) {
                        request = EpfoRequestHelper.buildPostRequest(model);
                    } else if (model.getMethod().equalsIgnoreCase("GET")) {
                        request = buildRequest(model);
                    }
                    if (request != null) {
                        new Thread(new SendRequestTask(client, request, callback, context, preferences)).start();
                    }
                }
            } else {
                AppUtils.runOnUiThread(() -> DialogUtils.showNetworkErrorDialog(context, dialog -> dialog.dismiss()));
            }
        } catch (Exception e) {
            // An exception while building the request, such as a null method or an unparsable GET
            // URL, is reported synchronously on the caller's thread as 500, and the stored cookie
            // is blanked.
            callback.onResult(500, null, "");
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        } catch (Throwable throwable) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            throwable.printStackTrace();
        }
    }

    /**
     * Differs from sendRequest only in two ways: POST requests are built by
     * EpfoRequestHelper.buildRequest, and the work runs in SendRequestWithBodyTask.
     */
    public static void sendRequestWithBody(Context context, EPFORequestDataModel model, ErrorCallback callback) {
        final SharedPreferences preferences =
                context.getSharedPreferences(
                        "EPFOBalSharedPrefs", 0);
        try {
            if (AppUtils.isNetworkAvailable()) {
                OkHttpClient client = createHttpClient();
                if (client != null) {
                    Request request = null;
                    if (model.getMethod().equalsIgnoreCase("POST")) {
                        request = EpfoRequestHelper.buildRequest(model);
                    } else if (model.getMethod().equalsIgnoreCase("GET")) {
                        request = buildRequest(model);
                    }
                    if (request != null) {
                        new Thread(new SendRequestWithBodyTask(client, request, callback, context, preferences)).start();
                    }
                }

            } else {
                AppUtils.runOnUiThread(() -> DialogUtils.showNetworkErrorDialog(context, dialog -> dialog.dismiss()));
            }
        } catch (Exception e) {
            callback.onResult(500, null, "");
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        } catch (Throwable throwable) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            throwable.printStackTrace();
        }
    }

    /**
     * Same flow as sendRequest, but the task hands back the OkHttp Response together with a text
     * through ResponseBodyCallback.
     */
    public static void sendRequestForResponse(Context context, EPFORequestDataModel model, ResponseBodyCallback callback) {
        final SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", 0);
        try {
            if (AppUtils.isNetworkAvailable()) {
                OkHttpClient client = createHttpClient();
                if (client != null) {
                    Request request = null;
                    if (model.getMethod().equalsIgnoreCase("POST")) {
                        request = EpfoRequestHelper.buildPostRequest(model);
                    } else if (model.getMethod().equalsIgnoreCase("GET")) {
                        request = buildRequest(model);
                    }
                    if (request != null) {
                        new Thread(new SendRequestForResponseTask(client, request, callback, context, preferences)).start();
                    }
                }
            } else {
                AppUtils.runOnUiThread(() -> DialogUtils.showNetworkErrorDialog(context, dialog -> dialog.dismiss()));
            }
        } catch (Exception e) {
            callback.onResponseBody(500, null, "");
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        } catch (Throwable throwable) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResponseBody(500, null, "");
            throwable.printStackTrace();
        }
    }

    /**
     * Like sendRequestForResponse, but it logs POST requests and runs SendRequestLoggedTask. Its
     * catch blocks only blank the cookie, so a synchronous failure never reaches the callback.
     */
    public static void sendRequestLogged(Context context, EPFORequestDataModel model, ResponseBodyCallback callback) {
        final SharedPreferences preferences =
                context.getSharedPreferences(
                        "EPFOBalSharedPrefs", 0);
        try {
            if (AppUtils.isNetworkAvailable()) {
                OkHttpClient client = createHttpClient();
                Request request = null;
                if (client != null) {
                    if (model.getMethod().equalsIgnoreCase("POST")) {
                        request = EpfoRequestHelper.buildPostRequest(model);
                        Log.d("TAG", "getResponseFromGeneratedRequest: " +request);
                    } else if (model.getMethod().equalsIgnoreCase("GET")) {
                        request = buildRequest(model);
                    }
                    if (request != null) {
                        new Thread(new SendRequestLoggedTask(client, request, callback, context, preferences)).start();
                    }
                }
            } else {
                AppUtils.runOnUiThread(() -> DialogUtils.showNetworkErrorDialog(context, dialog -> dialog.dismiss()));
            }

        } catch (Exception e) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        } catch (Throwable throwable) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            throwable.printStackTrace();
        }
    }

    /**
     * Always builds the request with EpfoRequestHelper.buildRequest, whatever the model's method.
     * There is no catch, so an exception while building propagates to the caller.
     */
    public static void changePassword(Context context, EPFORequestDataModel model, ErrorCallback callback) {
        final SharedPreferences preferences =
                context.getSharedPreferences(
                        "EPFOBalSharedPrefs", 0);
        if (AppUtils.isNetworkAvailable())
        {
            OkHttpClient client = createHttpClient();
            Request request = EpfoRequestHelper.buildRequest(model);
            new Thread(new ChangePasswordTask(client, request, context, callback, preferences)).start();
        } else {
            AppUtils.runOnUiThread(() -> DialogUtils.showNetworkErrorDialog(context, dialog -> dialog.dismiss()));
        }
    }

    /**
     * As with the other Retrofit methods, every status reaches the callback, and a transport
     * failure only logs and shows a dialog.
     */
    public static void verifyOtpAndResetPassword(Context context, KeyValuePairRequestModel keyValuePairRequestModel, ResponseCallback callback) {
        EpfoApi.verifyOtpAndResetPassword(context, keyValuePairRequestModel, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if (response.code() == 200 && response.body() != null) {
                    callback.onResult(response.code(), response);
                } else {
                    callback.onResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: "+ t.getMessage());
                if (!((Activity) context).isFinishing()) {
                    AppUtils.runOnUiThread(() -> {
                        DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                    });
                }
            }
        });
    }

    /**
     * Receives the Retrofit Response for every status, so body() can be null when the call was not
     * successful.
     */
    public interface ResponseCallback {
        void onResult(int code, Response<EPFORequestDataModel> response);
    }

    /**
     * On success json carries the response text and errorMessage is empty. On failure json is null
     * and errorMessage holds the text to show. code is the HTTP status, or 408 for a timeout and
     * 500 for other errors.
     */
    public interface ErrorCallback {
        void onResult(int code, String json, String errorMessage);
    }

    /**
     * bitmap is null on every failure, and it can also be null with code 200 when decoding fails.
     */
    public interface BitmapCallback {
        void onBitmap(int code, Bitmap bitmap, String errorMessage);
    }

    /**
     * response is the OkHttp Response when one arrived, already read or closed, so its body must
     * not be read again. It is null for timeouts and errors.
     */
    public interface ResponseBodyCallback {
        void onResponseBody(int code, okhttp3.Response response, String responseBody);
    }

    /**
     * The lookaheads require two adjacent digits, a lowercase letter, an uppercase letter, four
     * adjacent letters and one of @#$%^&+=, with no whitespace and 7 to 20 characters in total.
     * Abcd12@x passes. Abc1d2@xy fails because its digits are not adjacent. A null password
     * returns false.
     */
    public static boolean isValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;
        final String PASSWORD_PATTERN =
                "^(?=.*[0-9]{2,})(?=.*[a-z])(?=.*[A-Z])(?=.*[A-Za-z]{4,})" +
                        "(?=.*[@#$%^&+=])" +
                        "(?=\\S+$).{7,20}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        if (password == null) {
            return false;
        }
        matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Uses OkHttp's default GET method on getAPIURL and adds every header pair in list order.
     * addHeader keeps repeated names rather than replacing them. An unparsable URL makes url()
     * throw IllegalArgumentException.
     */
    public static Request buildRequest(EPFORequestDataModel model) {
        Request.Builder httpRequestBuilder = new Request.Builder()
                .url(model.getAPIURL());
        if (model.getHeader() != null && model.getHeader().size() > 0) {
            for (int i = 0; i < model.getHeader().size(); i++) {
                httpRequestBuilder.addHeader(model.getHeader().get(i).getKey(), model.getHeader().get(i).getValue());
            }
        }
        return httpRequestBuilder.build();
    }

    /**
     * Mutates and returns the same model. Every body entry whose key contains captcha is removed,
     * and every entry keyed exactly otpEnt.otp gets the OTP.
     */
    public static EPFORequestDataModel removeCaptchaAndSetOtp(String captchaModel, String otp, EPFORequestDataModel requestModel) {

        if (requestModel != null && requestModel.getBody() != null && requestModel.getBody().size() > 0) {
            for (int i = 0; i < requestModel.getBody().size(); i++) {
                if (requestModel.getBody().get(i).getKey().contains("captcha")) {
                    // The next entry moves into this index, so it is looked at again.
                    requestModel.getBody().remove(i--);
                    continue;
                }
                if (i < requestModel.getBody().size() && requestModel.getBody().get(i).getKey().equals("otpEnt.otp")) {
                            requestModel.getBody().get(i).setValue(otp);

                }
            }
        }
        return requestModel;
    }


    /**
     * Sets only the first entry whose key contains captcha and returns the same model. With no
     * match the model is returned unchanged.
     */
    public static EPFORequestDataModel setCaptchaValue(String captchaValue, EPFORequestDataModel requestModel) {

        if (requestModel != null && requestModel.getBody() != null && requestModel.getBody().size() > 0) {
            for (int i = 0; i < requestModel.getBody().size(); i++) {
                if (requestModel.getBody().get(i).getKey().contains("captcha")) {
                    requestModel.getBody().get(i).setValue(captchaValue);
                    break;
                }
            }
        }
        return requestModel;
    }
}
