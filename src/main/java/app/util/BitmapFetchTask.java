/*
 * Downloads one image on the worker thread that EpfoProfileRequests.runBitmapRequest starts, and
 * delivers the decoded Bitmap or an error to a BitmapCallback on the UI thread. It sends the
 * model's URL and headers as a GET built by buildRequest, whatever the model's method, over a
 * client from createHttpClient. It then picks a notifier by outcome: NonOkStatusNotifier for
 * non-200 codes, GenericErrorNotifier for an unreadable 200 body, and the time-out, exception or
 * throwable notifier for thrown failures. Every result is dropped while the Activity is finishing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;

import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class BitmapFetchTask implements Runnable {
    final EPFORequestDataModel model;
    /**
     * Must be an Activity, because every branch casts it to check isFinishing.
     */
    final Context context;
    final EpfoProfileRequests.BitmapCallback callback;

    BitmapFetchTask(EPFORequestDataModel model, Context context, EpfoProfileRequests.BitmapCallback callback) {
        this.model = model;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            OkHttpClient httpClient = EpfoProfileRequests.createHttpClient();
            // buildRequest throws on a null or unparsable URL, which lands in the Exception branch
            // and is reported as 408.
            Request request = EpfoProfileRequests.buildRequest(model);
            if (request == null) {
                return;
            }

            Response response = httpClient.newCall(request).execute();
            if (response == null) {
                if (!((Activity) context).isFinishing()) {
                    AppUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Context cx = context;
                            DialogUtils.showErrorAlert(cx, "onFailureDisplayMessage");
                        }
                    });
                }
            } else if (response.code() == 200) {
                try {
                    // bytes() reads the whole body and closes it; decodeByteArray returns null for
                    // bytes that are not an image, so a 200 can deliver a null bitmap with an
                    // empty message.
                    final byte[] imageBytes = response.body().bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(200, bitmap, "");
                            }
                        });
                    }
                } catch (Exception e) {
                    // A body read failure is reported through GenericErrorNotifier as code 200
                    // with a null bitmap, so callers must test the bitmap, not the code.
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.runOnUiThread(new GenericErrorNotifier(this));
                    }
                }
            } else {
                // The body is never read on this path, so it is closed here to release the
                // connection.
                response.close();
                if (!((Activity) context).isFinishing()) {
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.runOnUiThread(new NonOkStatusNotifier(this));
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            if (!((Activity) context).isFinishing()) {
                AppUtils.runOnUiThread(new BitmapTimeoutNotifier(this));
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (!((Activity) context).isFinishing()) {
                AppUtils.runOnUiThread(new BitmapExceptionNotifier(this));
            }
            e.printStackTrace();
        } catch (Throwable t) {
            if (!((Activity) context).isFinishing()) {
                AppUtils.runOnUiThread(new BitmapThrowableNotifier(this));
                t.printStackTrace();
            }
        }
    }
}
