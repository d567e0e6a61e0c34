package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norrerio.pf.api.EpfoApi;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.EPFOModels.KeyValuePairRequestModel;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.OkHttpClient;

public class EpfoApiClient {

    /**
     * Builds a new client on every call. Nothing is cached between sessions.
     */
    static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(240L, TimeUnit.SECONDS)
                .readTimeout(240L, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Certificates are checked against the host being connected to
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        return hv.verify(hostname, session);
                    }
                })
                .followRedirects(false)
                .build();
    }

    public static void fetchMemberData(Context context, KeyValuePairRequestModel requestModel, DataCallback callback) {
        EpfoApi.getForgotPasswordUrl(context, requestModel, new Callback<EPFORequestDataModel>() {
            @Override
            public void onResponse(Call<EPFORequestDataModel> call, Response<EPFORequestDataModel> response) {
                // Both branches pass the response on unchanged, so the caller must check the code
                // and a null body itself.
                if (response.code() == 200 && response.body() != null) {
                    callback.onDataResult(response.code(), response);
                } else {
                    callback.onDataResult(response.code(), response);
                }
            }

            @Override
            public void onFailure(Call<EPFORequestDataModel> call, Throwable t) {
                Log.d("TAG", "onFailure: " + t.getMessage());


                // context must be an Activity, or the cast throws. No alert is shown once the
                // activity is finishing.
                if (!((Activity) context).isFinishing()) {
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                        }
                    });
                }
            }
        });
    }

    public interface DataCallback {
        void onDataResult(int responseCode, Response<EPFORequestDataModel> responseBody);
    }

    public static void startSession(Context context, SessionCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);

        // The request blocks, so it runs on a new thread. SessionTask posts results back to the
        // main thread.
        new Thread(new SessionTask(preferences, context, callback)).start();
    }

    public interface SessionCallback {
        void onSessionResult(int responseCode, String responseBody, String errorMessage);
    }


}
