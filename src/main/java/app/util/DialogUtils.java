/*
 * Static helpers that show error feedback on an Activity as custom-layout dialogs,
 * AlertDialogHelper dialogs or toasts. They also build OkHttp multipart and JSON request bodies,
 * and HashUtils turns a message into an MD5-then-HMAC-SHA256 signature. Each dialog method except
 * showErrorAlert guards on a non-null, non-finishing Activity, and every public helper except the
 * two body builders catches exceptions and prints a stack trace instead of crashing. Button taps
 * are reported through DialogCallback. Error text comes from the caller, from a stored preference
 * looked up by key, or from a response body's Message field.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.norrerio.pf.R;

import java.io.File;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.ui.AlertDialogHelper;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import org.json.JSONObject;

public class DialogUtils {


    /**
     * The context is cast to Activity, so a non-Activity context throws inside the try and nothing
     * is shown. The error string is rendered as HTML markup.
     */
    public static void showErrorDialog(final Context context, String error, DialogCallback callback) {

        try {
            if (context != null && !((Activity) context).isFinishing()) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.retrofit_error_dialog, null);
                AppCompatTextView tvRetrofitError = dialogView.findViewById(R.id.tvRetrofitError);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);
                final AlertDialog alert = builder.create();

                tvRetrofitError.setText(Html.fromHtml(error));
                // Back presses and outside taps do not close the dialog; its button, wired after
                // show(), runs the callback and then dismisses.
                alert.setCancelable(false);
                alert.getWindow().setBackgroundDrawableResource(R.drawable.bg_sms_custome_dialog);
                alert.show();

                MaterialButton btnRetrofitError = dialogView.findViewById(R.id.btnRetrofitError);
                btnRetrofitError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onDialogAction(alert);
                        alert.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a fixed internet-problem message through AlertDialogHelper; the positive button hands
     * the dialog to the callback.
     */
    public static void showNetworkErrorDialog(Context context, DialogCallback callback) {

        try {
            if (context != null && !((Activity) context).isFinishing()) {
                AlertDialogHelper.showAlertDialog(context, context.getString(R.string.error),
                        context.getString(R.string.there_may_be_issue_with_your_internet_connection_please_check_and_try_again_later),
                        true, context.getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog alert) {
                                callback.onDialogAction(alert);

                            }
                        }, false, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats sErrorMsg as a preference key, not as the text. Example: with no value stored under
     * "E101", getStoredMessage returns "Something went wrong" and that is shown; a stored value of
     * " " or "Error" is swapped for the msg_something_went_wrong string. Unlike the other dialog
     * methods, it has no callback and no Activity check.
     */
    public static void showErrorAlert(final Context ctx, String sErrorMsg) {


        String ErrorMessage = getStoredMessage(sErrorMsg, ctx);

        if (ErrorMessage.isEmpty() || ErrorMessage.equals(" ") || ErrorMessage.equals("Error")) {

            ErrorMessage=ctx.getResources().getString(R.string.msg_something_went_wrong);
        }
        try {
            AlertDialogHelper.showAlertDialog(ctx, ctx.getString(R.string.error), ErrorMessage, true, ctx.getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {

                @Override
                public void onPositiveClick(final AlertDialog alert) {

                }
            }, false, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showErrorToast(Context context, String error) {
        try {
            // Prefixes the text with "Error : " and shows it briefly; failures are only printed.
            Toast.makeText(context, "Error : " + error, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is read once with string() and parsed as JSON; a missing Message field, bad JSON or
     * a read failure falls back to a generic resource string, so a dialog still appears.
     */
    public static void showErrorFromResponse(Context context, ResponseBody responseBody, DialogCallback callback) {
        try {
            if (context != null && !((Activity) context).isFinishing()) {
                String message;
                try {
                    message = new JSONObject(responseBody.string()).getString("Message");
                } catch (Exception e) {
                    e.printStackTrace();
                    message = context.getString(R.string.something_gone_wrong_please_try_again);
                }
                AlertDialogHelper.showAlertDialog(context, context.getString(R.string.error),
                        message,
                        true, context.getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(AlertDialog alert) {
                                callback.onDialogAction(alert);
                            }
                        }, false, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showErrorFromResponse, a body that is not JSON or lacks Message ends the whole method
     * in the outer catch, so no dialog appears. The message is set as plain text, not HTML.
     */
    public static void showModifyEpfoDialog(Context context, ResponseBody responseBody, DialogCallback callback) {

        try {
            if (context != null && !((Activity) context).isFinishing()) {
                JSONObject jsonObject = new JSONObject(responseBody.string());
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.modify_epfo_retrofit_dialog, null);
                AppCompatTextView tvRetrofitError = dialogView.findViewById(R.id.tvModifyEPFO);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);
                final AlertDialog alert = builder.create();

                tvRetrofitError.setText(jsonObject.getString("Message"));
                alert.setCancelable(false);
                alert.getWindow().setBackgroundDrawableResource(R.drawable.bg_sms_custome_dialog);
                alert.show();

                MaterialButton btnRetrofitError = dialogView.findViewById(R.id.btnModifyEPFO);
                btnRetrofitError.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onDialogAction(alert);
                        alert.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads from the EPFOBalSharedPrefs file; a missing or empty entry yields "Something went
     * wrong", so the result is never null or empty.
     */
    public static String getStoredMessage(String key, Context mCtx) {
        String sMessage = "Something went wrong";
        SharedPreferences preferences = mCtx.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        if (preferences != null) {

            String sTemp = preferences.getString(key, "");
            if (sTemp != null && !sTemp.isEmpty())
                sMessage = sTemp;

        }

        return sMessage;
    }

    /**
     * Receives the dialog whose button was pressed, letting the caller act on it.
     */
    public interface DialogCallback {
        void onDialogAction(DialogInterface dialog);
    }

    /**
     * Wraps the file as a form-data part named partName, using the file's own name as the filename
     * and mediaType as its content type.
     */
    public static MultipartBody.Part createFilePart(String partName, String mediaType, File file) {
        RequestBody fileBody = RequestBody.create(MediaType.parse(mediaType), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), fileBody);
    }

    /**
     * Sends the string as-is with content type text/json.
     */
    public static RequestBody createJsonBody(String value) {
        return RequestBody.create(MediaType.parse("text/json"), value);
    }

    public static class HashUtils {


        /**
         * Hashes the UTF-8 bytes with MD5, Base64-encodes the 16-byte digest and strips newlines,
         * then signs that text with HMAC-SHA256 under the fixed key. Base64.DEFAULT adds a line
         * break, so without the strip the 24-character digest text would carry a trailing newline
         * into the signature.
         */
        public static String hashAndSign(String msg) {
            byte[] md5Data = md5Bytes(msg);
            String base64;
            base64 = Base64.encodeToString(md5Data, Base64.DEFAULT);
            base64 = base64.replace("\n", "");


            return hmacSha256("HMAC_SECRET_PLACEHOLDER", base64);
        }

        private static byte[] md5Bytes(String msg) {

            byte[] bytes = null;
            MessageDigest md = null;

            try {
                bytes = msg.getBytes("UTF-8");
                md = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return md.digest(bytes);
        }

        /**
         * Returns the HMAC-SHA256 of value's UTF-8 bytes, keyed by secret's UTF-8 bytes, as
         * newline-stripped Base64, so 32 bytes become 44 characters. On any exception it prints a
         * line and returns an empty string.
         */
        private static String hmacSha256(String secret, String value) {

            String hash = "";

            try {

                Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                sha256_HMAC.init(secret_key);
                byte[] byteHMAC = sha256_HMAC.doFinal(value.getBytes("UTF-8"));
                hash = Base64.encodeToString(byteHMAC, Base64.DEFAULT);

            } catch (Exception e) {
                System.out.println("Error");
            }

            hash = hash.replace("\n", "");
            return hash;
        }
    }
}
