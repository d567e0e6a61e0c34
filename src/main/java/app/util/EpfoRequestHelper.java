/*
 * Turns an EPFORequestDataModel (URL, method, media type, headers and key/value body pairs) into
 * OkHttp requests and runs them, and wraps EpfoApi and PassbookApi Retrofit calls behind small
 * callback interfaces. The OkHttp paths build a fresh client with createHttpClient and choose
 * buildPostRequest or buildGetRequest from the model's method. They then start a thread running
 * one of the fetcher Runnables, which report through AppUtils.runOnUiThread: 200 on success, the
 * server status with its JSON "Message" on errors, 408 on socket timeout and 500 otherwise. The
 * session cookie "Prefs_epfoCookie" in the "EPFOBalSharedPrefs" preferences is shared state:
 * fetchLoginPage writes it, later requests read it, and many failure handlers reset it to empty.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.norrerio.pf.R;
import com.norrerio.pf.activities.PassbookDetailActivityNew;
import com.norrerio.pf.api.EpfoApi;
import com.norrerio.pf.api.PassbookApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;
import com.norrerio.pf.models.EPFOModels.PassbookDataRequestModel;
import com.norrerio.pf.models.EPFOModels.PasswordModel;
import com.norrerio.pf.models.PassbookDataModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.ui.Tls12SocketFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;

public class EpfoRequestHelper {

    /**
     * Builds a form request body from a list of key/value pairs.
     */
    private static RequestBody buildFormBody(List<EPFORequestDataModel.Body> bodyList) {       // convert body list to request body
        // Every pair goes into an OkHttp FormBody, which encodes names and values itself, so no
        // URLEncoder step is needed here as it is in toFormString; pairs keep list order, and a
        // repeated key is sent twice.
        if (bodyList != null && bodyList.size() > 0) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (int i = 0; i < bodyList.size(); i++) {
                try {
                    // Each pair has its own try, so a pair the builder refuses, such as one with a
                    // null key or value, is printed and skipped while the remaining pairs are
                    // still added.
                    formBodyBuilder.add(bodyList.get(i).getKey(), bodyList.get(i).getValue());
                }catch (Exception e){e.printStackTrace();}

            }
            return formBodyBuilder.build();
        }
        // A null or empty list yields a body with no content, so builder.post always receives a
        // body.
        return RequestBody.create(MediaType.parse(""), "");
    }

    /**
     * Creates a POST request for [EPFORequestDataModel],
     * setting URL, form body, and custom headers.
     */
    public static Request buildRequest(EPFORequestDataModel model) {
        // the media type is parsed but not used for the form body
        MediaType.parse(TextUtils.isEmpty(model.getMediaType())
                ? "application/x-www-form-urlencoded" : model.getMediaType());
        // Unlike buildPostRequest, the body here is the FormBody from buildFormBody, so its
        // encoding and content type are FormBody's own.
        Request.Builder builder = new Request.Builder();
        builder.url(model.getAPIURL());
        builder.post(buildFormBody(model.getBody()));

        // Headers are added with addHeader, so a key listed twice produces two header lines rather
        // than replacing the first; a null or empty header list adds none.
        if (model.getHeader() != null && model.getHeader().size() > 0) {
            for (int j = 0; j < model.getHeader().size(); j++) {
                builder.addHeader(model.getHeader().get(j).getKey(), model.getHeader().get(j).getValue());
            }
        }
        Request request = builder.build();
        return request;
    }

    /**
     * Joins the body pairs into a key=value&amp;... form string,
     * each key and value encoded as application/x-www-form-urlencoded (UTF-8).
     */
    private static String toFormString(List<EPFORequestDataModel.Body> bodyList) {
        // Pairs are concatenated in list order, each followed by "&". Example: the pairs (user, "a
        // b") and (code, "x&y") encode to "user=a+b&" and "code=x%26y&", giving
        // "user=a+b&code=x%26y&" before the trailing "&" is cut.
        String body = "";
        if (bodyList != null && bodyList.size() > 0) {
            if (bodyList.size() > 0) {
                for (int l = 0; l < bodyList.size(); l++) {
                    // Keys and values are form-encoded, so "&", "=", "+" or "%" in a value (a
                    // password, say) reach the server intact. A null key or value is written as
                    // the text "null".
                    try {
                        body = body + URLEncoder.encode(String.valueOf(bodyList.get(l).getKey()), "UTF-8") + "="
                                + URLEncoder.encode(String.valueOf(bodyList.get(l).getValue()), "UTF-8") + "&";
                    } catch (UnsupportedEncodingException e) {
                        // every platform supports UTF-8, so this does not happen
                        throw new AssertionError(e);
                    }
                }
            }
            // The list is non-empty here, so the string ends with exactly one "&" from the last
            // pair, and cutting a single character removes just that.
            return body.substring(0, body.length() - 1);
        }
        return "";
    }

    /**
     * Sends a request built from [EPFORequestDataModel]
     * on a background thread.
     */
    public static void sendRequest(Context context, EPFORequestDataModel requestBody, EpfoRequestHelper.ResultCallback callback) {
        // Runs the model's request on a new thread and reports to ResultCallback. getMethod() must
        // be non-null, since equalsIgnoreCase is called on it before any check.
        OkHttpClient client = null;
        // When offline, the user sees the network-error dialog and the callback is never called.
        if (AppUtils.isNetworkAvailable()) {
            client = createHttpClient();
            // If createHttpClient fails it returns null, and nothing else happens: no request and
            // no callback.
            if(client != null) {
                Request request = null;
                // The method match ignores case, so "post" and "Post" both build a POST; any other
                // method leaves request null and the call ends silently.
                if(requestBody.getMethod().equalsIgnoreCase("POST")) {
                    request = buildPostRequest(requestBody);
                }else if(requestBody.getMethod().equalsIgnoreCase("GET")){
                    request = buildGetRequest(requestBody);
                }
                if (request != null) {
                    // request and client are assigned more than once above, so they are not
                    // effectively final; these copies are what the anonymous Runnable is allowed
                    // to capture.
                    Request finalRequest = request;
                    OkHttpClient finalClient = client;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // execute() blocks this worker thread until the reply arrives or
                                // one of createHttpClient's 240-second timeouts fires.
                                okhttp3.Response response = finalClient.newCall(finalRequest).execute();
                                // Every branch calls back on the UI thread, where the receivers
                                // show their dialogs.
                                if (response.code() == 200) {
                                    if (response.body() != null) {
                                        // The ResponseBody is passed on unread and unclosed, so
                                        // the receiver must read or close it; a 200 whose body()
                                        // is null produces no callback at all.
                                        AppUtils.runOnUiThread(() -> callback.onResult(200, response.body(), ""));
                                    }
                                } else if (response.code() == 409) {
                                    String errorMessage = "";
                                    // The error body is read once as JSON. If it is not JSON or
                                    // lacks "Message", JSONException jumps to the catch below, and
                                    // the caller gets 500 with the host message instead of 409.
                                    errorMessage = new JSONObject(response.body().string()).getString("Message");
                                    String conflictMessage = errorMessage;
                                    AppUtils.runOnUiThread(() -> callback.onResult(409, null, conflictMessage));
                                } else if (response.code() == 400) {
                                    String errorMessage = "";
                                    // Same parsing as for 409, with the same fallback to the 500
                                    // result when the body cannot be read.
                                    errorMessage = new JSONObject(response.body().string()).getString("Message");
                                    String badRequestMessage = errorMessage;
                                    AppUtils.runOnUiThread(() -> callback.onResult(400, null, badRequestMessage));
                                } else {
                                    // The body is not read for other statuses, so it is closed
                                    // before posting; code() is a stored value and still works on
                                    // the closed response.
                                    response.close();
                                    AppUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult(response.code(), null, context.getString(R.string.unable_to_reach_host_msg));
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Any exception on the worker thread, such as an IOException from
                                // execute or a JSONException from an error body, becomes a 500
                                // with the host message.
                                AppUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        }else {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Replaces the value of the body item whose key contains
     * "answer".
     */
    public static EPFORequestDataModel setAnswer(String answer, EPFORequestDataModel requestBody) {
        // Matches by substring and changes only the first matching pair, mutating the model in
        // place and returning the same instance. Example: with keys "captcha", "user_answer" and
        // "answer", only "user_answer" is set, because it comes first and contains "answer".
        if(requestBody != null && requestBody.getBody() != null && requestBody.getBody().size() > 0) {
            for(int i = 0; i < requestBody.getBody().size(); i++) {
                // Keys are checked in list order and must be non-null up to the first match, or
                // contains throws NullPointerException.
                if(requestBody.getBody().get(i).getKey().contains("answer")) {
                    requestBody.getBody().get(i).setValue(answer);
                    break;
                }
            }
        }
        return requestBody;
    }

    /**
     * Replaces the value field of the body item whose key contains
     * "password".
     */
    public static EPFORequestDataModel setPassword(String password, EPFORequestDataModel requestBody) {
        if(requestBody != null && requestBody.getBody() != null && requestBody.getBody().size() > 0) {
            for(int i = 0; i < requestBody.getBody().size(); i++) {
                // As in setAnswer, the first key containing "password" wins. With "password"
                // listed before "confirm_password", only "password" changes; in the reverse order,
                // only "confirm_password" changes.
                if(requestBody.getBody().get(i).getKey().contains("password")) {
                    requestBody.getBody().get(i).setValue(password);
                    break;
                }
            }
        }
        return requestBody;
    }

    /**
     * Replaces the value field of the body item whose key contains
     * "username".
     */
    public static EPFORequestDataModel setUsername(String username, EPFORequestDataModel requestBody) {
        if(requestBody != null && requestBody.getBody() != null && requestBody.getBody().size() > 0) {
            for(int i = 0; i < requestBody.getBody().size(); i++) {
                // Substring match on the first pair only; a model with no matching key is returned
                // untouched.
                if(requestBody.getBody().get(i).getKey().contains("username")) {
                    requestBody.getBody().get(i).setValue(username);
                    break;
                }
            }
        }
        return requestBody;
    }

    /**
     * Builds an HTTP client that uses TLS 1.2 via [Tls12SocketFactory]
     * and the system default X.509 trust manager.
     */
    static OkHttpClient createHttpClient() {
        TrustManagerFactory trustManagerFactory = null;
        try {
            // A TrustManagerFactory initialised with a null KeyStore uses the platform's default
            // CA store, so server certificates are checked against the system trust anchors.
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory needs exactly one X509TrustManager. Any other set throws
            // IllegalStateException, which the last catch turns into a null client.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            // The context is requested as TLSv1.2 and initialised with no key managers, so no
            // client certificate is offered, and with the default SecureRandom.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustManagers, null);
            // This spec is derived from ConnectionSpec.MODERN_TLS and limited to TLS 1.2 through TlsVersion.TLS_1_2.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();
            // Connect and read timeouts are 240 seconds each. When one expires, execute throws
            // SocketTimeoutException, which the fetchers report as 408.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(240L, TimeUnit.SECONDS)
                    .readTimeout(240L, TimeUnit.SECONDS)
                    .sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
            // The TLS 1.2 spec is listed first, followed by ConnectionSpec.COMPATIBLE_TLS and ConnectionSpec.CLEARTEXT.
            List<ConnectionSpec> connectionSpecs = new ArrayList<>();
            connectionSpecs.add(cs);
            connectionSpecs.add(ConnectionSpec.COMPATIBLE_TLS);
            connectionSpecs.add(ConnectionSpec.CLEARTEXT);
            builder.connectionSpecs(connectionSpecs);
            OkHttpClient client = builder.build();
            return client;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retrieves the value of the "answer" field from the body list.
     */
    public static String getAnswer(EPFORequestDataModel requestBody) {
        // Unlike setAnswer, this needs the key to equal "answer" exactly. Example: a pair keyed
        // "user_answer" is filled by setAnswer, but getAnswer still returns the empty-string
        // fallback for that model.
        if(requestBody != null && requestBody.getBody() != null && requestBody.getBody().size() > 0) {
            for(int i = 0; i < requestBody.getBody().size(); i++) {
                if(requestBody.getBody().get(i).getKey().contentEquals("answer")) {
                    return requestBody.getBody().get(i).getValue();
                }
            }
        }
        return "";
    }

    /**
     * Requests the captcha data from the server.
     */
    public static void getCaptcha(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.validateLoginDetails(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // A 200 with a body passes the Retrofit response through. Any other status, or a
                // null response, is reported as 400 with the response attached, so the real status
                // is only in response.code().
                if(response != null && response.code() == 200){
                    // A 200 with a null body produces no callback at all.
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(400, response, "");
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getCaptchaFromServer", "onFailure: "+ t.getMessage());
                // Transport failures report 500 with no response, so receivers must check the
                // response for null before reading it.
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Fetches passbook data from the server.
     */
    public static void getPassbookData(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.getPassbookClaimStatusDetail(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Unlike getCaptcha, every status is passed through unchanged; only a 200 without
                // a body skips the callback.
                if(response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(response.code(), response, "");
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getPassbookDataList", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Fetches data from the server and handles errors
     * including 409, 400, and generic failures on the UI thread.
     */
    public static void getPassbookDataWithErrors(Context context, KeyValuePairRequestModel requestBody, DataCallback callback){
        EpfoApi.getClaimStatusDetail(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                if(response != null) {
                    // Every result in this method is posted through AppUtils.runOnUiThread, and a
                    // 200 with a null body is reported as 400 with no model.
                    if (response.code() == 200) {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.body() != null) {
                                    callback.onResult(200, response.body(), "");
                                }else{
                                    callback.onResult(400, null, "");
                                }
                            }
                        });
                    } else if (response.code() == 409) {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String errorMessage = "";
                                try {
                                    // errorBody() holds the non-2xx text. If it cannot be read or
                                    // has no "Message", the message falls back to the
                                    // host-unreachable string instead of failing.
                                    errorMessage = new JSONObject(response.errorBody().string()).getString("Message");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorMessage = context.getString(R.string.unable_to_reach_host_msg);
                                }
                                callback.onResult(409, response.body(), errorMessage);
                            }
                        });
                    } else if (response.code() == 400) {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String errorMessage = "";
                                try {
                                    errorMessage = new JSONObject(response.errorBody().string()).getString("Message");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorMessage = context.getString(R.string.unable_to_reach_host_msg);
                                }
                                callback.onResult(400, null, errorMessage);
                            }
                        });
                    } else {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(response.code(), null, context.getString(R.string.unable_to_reach_host_msg));
                            }
                        });
                    }
                }else{
                    // With no response the callback is not called; an alert is shown instead.
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                        }
                    });
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                // Transport failures also show an alert without calling the callback.
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                    }
                });

            }
        });
    }

    /**
     * Fetches the encrypted password from the server.
     */
    public static void getPasswordFromServer(Context context, Map<String, String> data, EpfoRequestHelper.PasswordCallback callback){
        EpfoApi.getEncryptedPassword(context, data, new Callback<PasswordModel>() {
            @Override
            public void onResponse(Call<PasswordModel> call, Response<PasswordModel> response) {
                // Same mapping as getCaptcha: a non-200 status or a null response becomes 400, and
                // a 200 without a body is dropped.
                if(response != null && response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(400, response, "");
                }
            }
            @Override
            public void onFailure(Call<PasswordModel> call, Throwable t) {
                Log.d("getCaptchaFromServer", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Fetches the home token from the server.
     */
    public static void getHomeToken(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.getHomeToken(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Every status is passed through unchanged with the response, a 200 with no body
                // too, for the callers to report.
                callback.onResult(response.code(), response, "");
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getHomeTokenFromServer", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Obtains the object value from the EPFO response on a background thread.
     */
    public static void getObjectUrl(Context context, EPFORequestDataModel requestBody, EpfoRequestHelper.ObjectCallback callback){
        // Unlike fetchEpfoResponse, there is no network or null-client check here. A null client
        // throws inside ObjectUrlFetcher's try and reaches the callback as a 500.
        OkHttpClient client = createHttpClient();
        Request request = null;
        if (requestBody.getMethod().equalsIgnoreCase("POST")) {
            request = buildPostRequest(requestBody);
            Log.d("TAG", "getObjectUrlFromEPFO: "+request);
        }else if(requestBody.getMethod().equalsIgnoreCase("GET")){
            request = buildGetRequest(requestBody);
            Log.d("TAG", "getObjectUrlFromEPFO: "+request);
        }
        new Thread(new ObjectUrlFetcher(client, request, callback, context)).start();
    }

    /**
     * Retrieves the "token" value from the body list.
     */
    public static String getToken(EPFORequestDataModel requestBody) {
        if(requestBody != null && requestBody.getBody() != null && requestBody.getBody().size() > 0) {
            for(int i = 0; i < requestBody.getBody().size(); i++) {
                // Exact, case-sensitive key match. The first pair named "token" wins, and a
                // missing key gives the empty-string fallback.
                if(requestBody.getBody().get(i).getKey().contentEquals("token")) {
                    return requestBody.getBody().get(i).getValue();
                }
            }
        }
        return "";
    }

    /**
     * Gets OTP message.
     */
    public static String getOtpMessage(EPFORequestDataModel requestBody) {
        if(requestBody != null && requestBody.getBody() != null && requestBody.getBody().size() > 0) {
            for(int i = 0; i < requestBody.getBody().size(); i++) {
                // Same lookup as getToken but for the key "OTPMessage", so "otpmessage" does not
                // match.
                if(requestBody.getBody().get(i).getKey().contentEquals("OTPMessage")) {
                    return requestBody.getBody().get(i).getValue();
                }
            }
        }
        return "";
    }

    /**
     * Loads the EPFO login page from the URL stored in SharedPreferences
     * and stores the session cookie.
     */
    public static void fetchLoginPage(Context context, EpfoRequestHelper.LoginPageCallback callback){
        // The preferences are opened on the calling thread and then read and written by
        // LoginPageFetcher. Every helper in this class opens this same file name, so the cookie
        // stored here is visible to all of them.
        SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        new Thread(new LoginPageFetcher(preferences, context, callback)).start();
    }

    /**
     * Fetches the passbook token from the server.
     */
    public static void getPassbookToken(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.getPassbookClaimToken(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Every status reaches the callback unchanged, except a 200 with no body, which is
                // dropped.
                if(response != null && response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(response.code(), response, "");
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getHomeTokenFromServer", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * To fetch passbook HTML data url response.
     */
    public static void requestPassbook(Context context, String userId, List<String> passbookRequest, EpfoRequestHelper.PassbookCallback callback){
        EpfoApi.getPassbookDataFromHtml(context, new PassbookDataRequestModel(userId,passbookRequest), new Callback<PassbookDataModel>() {
            @Override
            public void onResponse(Call<PassbookDataModel> call, Response<PassbookDataModel> response) {
                // Any non-200 status is reported as 400 with the response attached, as in
                // getCaptcha; the request model is built from userId and the given list.
                if(response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(400, response, "");
                }
            }
            @Override
            public void onFailure(Call<PassbookDataModel> call, Throwable t) {
                Log.d("getPassbookRequest", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * To fetch list of passbook data.
     */
    public static void fetchPassbookRows(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.getPassbookDataList(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Statuses pass through as received; a 500 with a null response means a transport
                // failure.
                if(response != null && response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(response.code(), response, "");
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getPassbookDataList", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Fetches passbook details for a selected row.
     */
    public static void fetchPassbookDetails(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.getPassbookDetailData(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Same pass-through as fetchPassbookRows, for a single selected row.
                if(response != null && response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(response.code(), response, "");
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getPassbookDataList", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Requests passbook details for [passbookID]; on failure hides the
     * progress dialog of [PassbookDetailActivityNew] and shows an error.
     */
    public static void loadPassbookDetail(Context context, String passbookID) {
        // This method has no callback. Results surface only as dialogs and as changes to
        // PassbookDetailActivityNew, and when offline the request is never sent.
        if(AppUtils.isNetworkAvailable()){
            PassbookApi.fetchPassbookRequest(context, passbookID, new Callback<EPFORequestDataModel>() {
                @Override
                public void onResponse(Call<EPFORequestDataModel> call, retrofit2.Response<EPFORequestDataModel> response) {
                    if(response != null && response.code() == 200){
                        if (response.body() != null) {
                                EPFORequestDataModel requestDataModel = response.body();
                                for (int i = 0; i < requestDataModel.getBody().size(); i++) {
                                    EPFORequestDataModel.Body requestBody = requestDataModel.getBody().get(i);
                                    List<EPFORequestDataModel.Body> updatedList = new ArrayList<>();
                                    updatedList.add(requestBody);
                                    EPFORequestDataModel epfoRequestDataModel = new EPFORequestDataModel();
                                    epfoRequestDataModel.setBody(updatedList);
                                    epfoRequestDataModel.setAPIURL(requestDataModel.getAPIURL());
                                    epfoRequestDataModel.setMediaType(requestDataModel.getMediaType());
                                    epfoRequestDataModel.setHeader(requestDataModel.getHeader());
                                    epfoRequestDataModel.setMethod(requestDataModel.getMethod());
                                    epfoRequestDataModel.setNextType(requestDataModel.getNextType());
                                }
                        }
                    }else{
                        // Before the error dialog, the activity's progress dialog is hidden, but
                        // only when that activity instance and its progressDialog both exist.
                        if(PassbookDetailActivityNew.getInstance() != null && PassbookDetailActivityNew.getInstance().progressDialog != null) {
                             PassbookDetailActivityNew.getInstance().hideProgressDialog();
                        }
                        DialogUtils.showErrorFromResponse(context, response.errorBody(), new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                }
                @Override
                public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                    Log.d("getPassbookRequest", "onFailure: "+ t.getMessage());
                    if(PassbookDetailActivityNew.getInstance() != null && PassbookDetailActivityNew.getInstance().progressDialog != null) {
                        PassbookDetailActivityNew.getInstance().hideProgressDialog();
                    }
                    DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                }
            });
        }else{
            // Here the progress dialog is hidden on the calling thread, before the network dialog
            // is posted.
            if(PassbookDetailActivityNew.getInstance() != null && PassbookDetailActivityNew.getInstance().progressDialog != null) {
                PassbookDetailActivityNew.getInstance().hideProgressDialog();
            }
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                        @Override
                        public void onDialogAction(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches the home token from the server.
     */
    public static void fetchHomeToken(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.getPassbookToken(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Calls EpfoApi.getPassbookToken. Only a 200 without a body skips the callback;
                // every other status is forwarded with its response.
                if(response != null && response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(response.code(), response, "");
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getHomeTokenFromServer", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Sends the request on a background thread and returns the
     * response body as a string.
     */
    public static void fetchEpfoResponse(Context context, EPFORequestDataModel requestBody, EpfoRequestHelper.ObjectCallback callback) {
        // Checks the network, builds the client and request, then runs EpfoResponseFetcher on a
        // new thread, which returns the whole body text to ObjectCallback.
        SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // The try covers only the work done on this thread, such as building the request; failures
        // inside the worker thread are handled by EpfoResponseFetcher itself.
        try {
            if(AppUtils.isNetworkAvailable()){
                OkHttpClient client = createHttpClient();
                if(client != null) {
                    Request request = null;
                    if (requestBody.getMethod().equalsIgnoreCase("POST")) {
                        request = buildPostRequest(requestBody);
                        Log.d("TAG", "getResponseFromEPFO: "+request);
                    }else if(requestBody.getMethod().equalsIgnoreCase("GET")){
                        request = buildGetRequest(requestBody);
                        Log.d("TAG", "getResponseFromEPFO: "+request);
                    }
                    // A method other than POST or GET leaves request null, and then neither a
                    // thread nor a callback follows.
                    if (request != null) {
                        new Thread(new EpfoResponseFetcher(client, request, callback, context, preferences)).start();
                    }
                }
            }else{
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                });
            }
        } catch (Exception e){
            // Example: a getAPIURL() value that OkHttp cannot parse makes Request.Builder.url
            // throw IllegalArgumentException, which lands here. The callback then runs on the
            // caller's thread with 500 and an empty message, and the stored cookie is emptied.
            callback.onResult(500, null, "");
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }catch (Throwable error) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            error.printStackTrace();
        }
    }

    /**
     * Executes the request, then forwards the response together with the
     * stored cookie and the given type to the server.
     */
    public static void submitValidatedRequest(Context context, EPFORequestDataModel epfoRequestDataModel, String currentScreen, String uan, ModelCallback callback) {
        // Runs the model's request on a new thread through GeneratedRequestRunner. The runner
        // forwards the reply text with the stored cookie to EpfoApi.getEpfoRequestData and maps
        // that answer to ModelCallback.
        SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        try {
            if(AppUtils.isNetworkAvailable()){
                OkHttpClient client = createHttpClient();
                if(client != null) {
                    Request request = null;
                    if (epfoRequestDataModel.getMethod().equalsIgnoreCase("POST")) {
                        request = buildPostRequest(epfoRequestDataModel);
                    }else if(epfoRequestDataModel.getMethod().equalsIgnoreCase("GET")){
                        request = buildGetRequest(epfoRequestDataModel);
                    }
                    // An unsupported method returns here with no thread and no callback.
                    if(request == null){
                        return;
                    }
                    // currentScreen becomes the runner's type. With "PassbookData" the stored
                    // "Prefs_user_reg_id" is added as PersonalId, with "ClaimStatus" the uan is
                    // added, and for any other value uan is not sent.
                    GeneratedRequestRunner generatedRequestRunner = new GeneratedRequestRunner(client, request, preferences, currentScreen, uan, context, callback, epfoRequestDataModel);

                    new Thread(generatedRequestRunner).start();
                }
            }else{
                AppUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showNetworkErrorDialog(context, new DialogUtils.DialogCallback() {
                            @Override
                            public void onDialogAction(DialogInterface dialogInterface) {
                                dialogInterface.dismiss();
                            }
                        });
                    }
                });
            }

        } catch (Exception e){
            // Failures on this thread report the host message, unlike fetchEpfoResponse, whose
            // message is empty; the callback runs on the caller's thread.
            callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }catch (Throwable error) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            error.printStackTrace();
        }
    }

    /**
     * Fetches the token for the verify-OTP login.
     */
    public static void getVerifyOtpToken(Context context, KeyValuePairRequestModel requestBody, EpfoRequestHelper.ResponseCallback callback){
        EpfoApi.getTokenForVerifyOtpLogin(context, requestBody, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Same pass-through as fetchPassbookDetails, for the verify-OTP token call.
                if(response != null && response.code() == 200){
                    if (response.body() != null) {
                        callback.onResult(response.code(), response, "");
                    }
                }else{
                    callback.onResult(response.code(), response, "");
                }
            }
            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("getTokenForVerifyOTP", "onFailure: "+ t.getMessage());
                callback.onResult(500, null, context.getString(R.string.unable_to_reach_host_msg));
            }
        });
    }

    /**
     * Executes the request and, on a successful validation, returns the
     * response HTML with the stored cookie as key/value pairs.
     */
    public static void sendGeneratedRequest(Context context, EPFORequestDataModel epfoRequestDataModel, EpfoRequestHelper.KeyValueCallback callback) {
        // No network check is made before building the client. ValidateUserFetcher returns the
        // validated reply and the stored cookie as key/value pairs with Type "Login".
        SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        try {
            OkHttpClient client = createHttpClient();
            if(client != null) {
                Request request = null;
                if (epfoRequestDataModel.getMethod().equalsIgnoreCase("POST")) {
                    request = buildPostRequest(epfoRequestDataModel);
                    Log.d("TAG", "getResponseFromGeneratedRequest: "+request);
                }else if(epfoRequestDataModel.getMethod().equalsIgnoreCase("GET")){
                    request = buildGetRequest(epfoRequestDataModel);
                }
                if (request != null) {

                    new Thread(new ValidateUserFetcher(client, request, preferences, callback, context)).start();
                }
            }
        }  catch (Exception e){
            callback.onResult(500, null, "");
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }catch (Throwable error) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            error.printStackTrace();
        }
    }

    /**
     * To fetch passbook URL using passbook response data.
     */
    public static void fetchPassbookUrl(Context context, EPFORequestDataModel epfoRequestDataModel, EpfoRequestHelper.ModelCallback callback) {
        // Runs PassbookObjectFetcher, which on success rewrites the given model into a GET to
        // getGetPassbookUrl() plus the reply's object value; fetchPassbookUrlData does the same
        // but appends the reply's data value.
        SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        try {
            OkHttpClient client = createHttpClient();
            if(client != null) {
                Request request = null;
                if (epfoRequestDataModel.getMethod().equalsIgnoreCase("POST")) {
                    request = buildPostRequest(epfoRequestDataModel);
                    Log.d("TAG", "getResponseFromGeneratedRequest: "+request);
                }else if(epfoRequestDataModel.getMethod().equalsIgnoreCase("GET")){
                    request = buildGetRequest(epfoRequestDataModel);
                }
                if (request != null) {
                    new Thread(new PassbookObjectFetcher(client, request, epfoRequestDataModel, callback, context, preferences)).start();
                }
            }
        }  catch (Exception e){
            callback.onResult(500, null, "");
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }catch (Throwable error) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            error.printStackTrace();
        }
    }

    /**
     * To fetch passbook URL using passbook response data.
     */
    public static void fetchPassbookUrlData(Context context, EPFORequestDataModel epfoRequestDataModel, EpfoRequestHelper.ModelCallback callback) {
        // Same flow as fetchPassbookUrl, with PassbookUrlFetcher taking getData() from the reply
        // instead of getObject().
        SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        try {
            OkHttpClient client = createHttpClient();
            if(client != null) {
                Request request = null;
                if (epfoRequestDataModel.getMethod().equalsIgnoreCase("POST")) {
                    request = buildPostRequest(epfoRequestDataModel);
                    Log.d("TAG", "getResponseFromGeneratedRequest: "+request);
                }else if(epfoRequestDataModel.getMethod().equalsIgnoreCase("GET")){
                    request = buildGetRequest(epfoRequestDataModel);
                }
                if (request != null) {

                    new Thread(new PassbookUrlFetcher(client, request, epfoRequestDataModel, callback, context, preferences)).start();
                }
            }
        }  catch (Exception e){
            callback.onResult(500, null, "");
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            e.printStackTrace();
        }catch (Throwable error) {
            preferences.edit().putString("Prefs_epfoCookie", "").apply();
            callback.onResult(500, null, "");
            error.printStackTrace();
        }
    }

    /**
     * A GET carries no body, so the model's pairs are not sent at all; any parameters must already
     * be part of getAPIURL().
     */
    private static Request buildGetRequest(EPFORequestDataModel requestBody) {
            // a body is built but not attached to the GET request
            RequestBody.create(MediaType.parse(TextUtils.isEmpty(requestBody.getMediaType())
                    ? "application/x-www-form-urlencoded" : requestBody.getMediaType()), toFormString(requestBody.getBody()));
            Request.Builder builder = new Request.Builder();
            builder.url(requestBody.getAPIURL());
                    if (requestBody.getHeader() != null && requestBody.getHeader().size() > 0) {
                        for (int j = 0; j < requestBody.getHeader().size(); j++) {
                            builder.addHeader(requestBody.getHeader().get(j).getKey(), requestBody.getHeader().get(j).getValue());
                        }
                    }
            Request request = builder.build();
            return request;
    }

    /**
     * Creates a POST request for [EPFORequestDataModel] with the model's
     * media type, a raw form string body, URL and custom headers.
     */
    public static Request buildPostRequest(EPFORequestDataModel requestBody) {
            // TextUtils.isEmpty treats null and empty alike, so a model without a media type sends
            // application/x-www-form-urlencoded. A media type OkHttp cannot parse yields a null
            // MediaType and a body with no content type.
            MediaType mediaType = MediaType.parse(TextUtils.isEmpty(requestBody.getMediaType())
                    ? "application/x-www-form-urlencoded" : requestBody.getMediaType());
            Request.Builder builder = new Request.Builder();
            builder.url(requestBody.getAPIURL());
                    // The body is the form-encoded string from toFormString, which the server
                    // decodes back to the stored values.
                    builder.post(RequestBody.create(mediaType, toFormString(requestBody.getBody())));

                    // Header pairs are added in order with addHeader, so duplicates are kept.
                    if (requestBody.getHeader() != null && requestBody.getHeader().size() > 0) {
                        for (int j = 0; j < requestBody.getHeader().size(); j++) {
                            builder.addHeader(requestBody.getHeader().get(j).getKey(), requestBody.getHeader().get(j).getValue());
                        }
                    }
                    Request request = builder.build();
            return request;
    }

    /**
     * On 200, body is the page text and cookie the value just stored. On errors both are null, and
     * message carries the server text, or the service-unavailable text for 408; message is empty
     * for 500.
     */
    public interface LoginPageCallback {
        void onResult(int code, String body, String cookie, String message);
    }

    /**
     * response is null only for the 500 sent on transport failure. Otherwise it is the Retrofit
     * response, whose code may differ from the code argument, as in getCaptcha.
     */
    public interface ResponseCallback {
        void onResult(int code, Response<EPFORequestDataModel> response, String message);
    }

    /**
     * Same contract as ResponseCallback, for the encrypted-password call.
     */
    public interface PasswordCallback {
        void onResult(int code, Response<PasswordModel> response, String message);
    }

    /**
     * On 200, model holds the HTML, Cookie and Type pairs from ValidateUserFetcher; it is null on
     * every error.
     */
    public interface KeyValueCallback {
        void onResult(int code, KeyValuePairRequestModel model, String message);
    }

    /**
     * On 200, model is either the rewritten request from the passbook fetchers or the follow-up
     * reply from GeneratedResponseHandler. GeneratedResponseHandler also passes the original model
     * with 409 and 400, and other errors pass null.
     */
    public interface ModelCallback {
        void onResult(int code, EPFORequestDataModel model, String message);
    }

    /**
     * result is the whole body text from EpfoResponseFetcher or the object value from
     * ObjectUrlFetcher, and null on errors, where message explains the failure.
     */
    public interface ObjectCallback {
        void onResult(int code, String result, String message);
    }

    /**
     * Used by getPassbookDataWithErrors, whose 409 passes response.body() and whose other errors
     * pass null.
     */
    public interface DataCallback {
        void onResult(int code, EPFORequestDataModel model, String message);
    }

    /**
     * On 200, body is the unread OkHttp body and must be consumed or closed by the receiver; on
     * errors it is null.
     */
    public interface ResultCallback {
        void onResult(int code, ResponseBody body, String message);
    }

    /**
     * Same contract as ResponseCallback, carrying the PassbookDataModel response.
     */
    public interface PassbookCallback {
        void onResult(int code, Response<PassbookDataModel> response, String message);
    }
}
