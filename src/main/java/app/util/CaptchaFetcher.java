/*
 * Downloads a captcha image on a background thread and decodes it into a Bitmap for the
 * BitmapCallback. EpfoRequests.fetchCaptchaImage starts it on a new Thread. It builds a client
 * with EpfoRequests.createHttpClient and a GET request from the model, then posts each result
 * through AppUtils.runOnUiThread unless the Activity is finishing. The code is 200 for a decoded
 * image or for a body that failed to read, and 408 for any other status or thrown error.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrerio.pf.R;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;

import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The context must be an Activity, because every reporting path casts it to check isFinishing.
 */
class CaptchaFetcher implements Runnable {
    final EPFORequestDataModel model;
    final Context context;
    final EpfoRequests.BitmapCallback callback;

    CaptchaFetcher(EPFORequestDataModel model, Context context, EpfoRequests.BitmapCallback callback) {
        this.model = model;
        this.context = context;
        this.callback = callback;
    }

    public void run() {
        try {
            OkHttpClient client = EpfoRequests.createHttpClient();
            Request request = EpfoRequests.buildRequest(model);
            if (request != null) {
                Response response = client.newCall(request).execute();
                if (response != null) {
                    if (response.code() == 200) {
                        try {
                            byte[] bytes = response.body().bytes();
                            // decodeByteArray returns null for bytes that are not an image, so the
                            // callback can get code 200 with a null bitmap and an empty message.
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (!((Activity) context).isFinishing()) {
                                AppUtils.runOnUiThread(() -> callback.onBitmap(200, bitmap, ""));
                            }
                        } catch (Exception ex) {
                            // A failure while reading the body still reports 200, but with a null
                            // bitmap and the generic retry message.
                            if (!((Activity) context).isFinishing())
                                AppUtils.runOnUiThread(() -> callback.onBitmap(200, null, context.getString(R.string.something_gone_wrong_please_try_again)));
                        }
                    } else {
                        // Any status other than 200 is reported as 408, not as the server's real
                        // code. This includes a 302, which the client does not follow.
                        response.close();
                        if (!((Activity) context).isFinishing()) {
                            if (!((Activity) context).isFinishing())
                                AppUtils.runOnUiThread(() -> callback.onBitmap(408, null, context.getString(R.string.something_gone_wrong_please_try_again)));
                        }
                    }
                } else {
                    // With no response object no callback is made, and an error dialog is shown
                    // instead.
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.runOnUiThread(() -> {
                            DialogUtils.showErrorAlert(context, "onFailureDisplayMessage");
                        });
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            if (!((Activity) context).isFinishing()) {
                // A timeout, any other Exception and any Throwable all map to 408 with the
                // time-out text.
                AppUtils.runOnUiThread(() -> callback.onBitmap(408, null, context.getString(R.string.network_request_time_out)));
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (!((Activity) context).isFinishing()) {
                AppUtils.runOnUiThread(() -> callback.onBitmap(408, null, context.getString(R.string.network_request_time_out)));
            }
            e.printStackTrace();
        } catch (Throwable throwable) {
            if (!((Activity) context).isFinishing()) {
                AppUtils.runOnUiThread(() -> callback.onBitmap(408, null, context.getString(R.string.network_request_time_out)));
                throwable.printStackTrace();
            }
        }
    }

}
