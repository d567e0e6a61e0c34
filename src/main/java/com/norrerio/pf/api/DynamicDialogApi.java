/*
 * Fetches a server-defined dialog by key and shows it with a title, message, banner image and one
 * action button, but only when the app's feedback-dialog preference is on. showDynamicDialog reads
 * the preference, shows a blocking progress dialog and enqueues the request. The callback then
 * dismisses the progress dialog and builds an AlertDialog from the response. The positive button's
 * action string decides whether a URL opens or an activity starts with the response's data entries
 * as extras. The Retrofit client is built once with a TokenInterceptor and cached in a static
 * field.
 */
package com.norrerio.pf.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.norrerio.pf.R;
import com.norrerio.pf.models.DynamicDialogResponseModel;

import app.util.AppUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DynamicDialogApi {
    private static Retrofit retrofit;

    /**
     * Built lazily on the first dialog request, and later calls reuse the same instance and its
     * interceptor.
     */
    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            okhttp3.OkHttpClient client =
                    new okhttp3.OkHttpClient.Builder()
                            .connectTimeout(240, TimeUnit.SECONDS)
                            .readTimeout(240, TimeUnit.SECONDS)
                            .addInterceptor(new TokenInterceptor())
                            .build();

            retrofit =
                    new Retrofit.Builder()
                            .baseUrl("https://pfapp.example/")
                            .client(client)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
        }
        return retrofit;
    }

    /**
     * dialogKey is sent unchanged as the only argument of getDynamicDialog. The method returns as
     * soon as the request is queued, and all UI after that happens in the callback.
     */
    public static void showDynamicDialog(Activity activity, String dialogKey) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // The flag defaults to false, so with no stored value nothing is requested and no dialog
        // appears.
        boolean isFeedbackDialogDisplay = sharedPreferences.getBoolean("Prefs_IsFeedbackDialogDisplay", false);

        if (!isFeedbackDialogDisplay) {
            return;
        }

        // Back presses cannot cancel the progress dialog, so it stays until one of the callback
        // paths dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(activity.getString(R.string.please_wait));

        Call<DynamicDialogResponseModel> call =
                getRetrofit().create(IPFBalance.class).getDynamicDialog(dialogKey);

        // It is shown before enqueue so that even a fast reply finds it showing. It is skipped for
        // a finishing activity so that no window is attached to an activity that is closing.
        if (!activity.isFinishing() && !progressDialog.isShowing()) progressDialog.show();
        call.enqueue(
                new Callback<DynamicDialogResponseModel>() {
                    @Override
                    public void onResponse(
                            Call<DynamicDialogResponseModel> call,
                            Response<DynamicDialogResponseModel> response) {
                        try {
                            // Dismissed first, whatever the response code, so the spinner never
                            // sits over the dialog built below.
                            if (activity != null
                                    && !activity.isFinishing()
                                    && progressDialog != null
                                    && progressDialog.isShowing()) progressDialog.dismiss();
                            // Only a 200 with a non-null body shows a dialog. Any other code, or
                            // an empty body, ends with the progress dialog dismissed and nothing
                            // shown.
                            if (response.code() == 200) {
                                if (activity != null && !activity.isFinishing()) {
                                    DynamicDialogResponseModel model = response.body();
                                    if (model != null) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                        // Inflated with a null parent because the AlertDialog
                                        // supplies its own container through setView.
                                        View view =
                                                LayoutInflater.from(activity)
                                                        .inflate(R.layout.popup_dynamic_dialog, null);

                                        AppCompatImageView ivDynamicDialogBanner =
                                                view.findViewById(R.id.ivDynamicDialogBanner);
                                        AppCompatTextView txtDynamicDialogTitle =
                                                view.findViewById(R.id.txtDynamicDialogTitle);
                                        AppCompatTextView txtDynamicDialogMessage =
                                                view.findViewById(R.id.txtDynamicDialogMessage);

                                        txtDynamicDialogTitle.setText(model.getTextTitle());
                                        txtDynamicDialogMessage.setText(model.getTextMessage());
                                        // Glide loads the banner asynchronously into the image
                                        // view, and the dialog is shown without waiting for the
                                        // image.
                                        Glide.with(activity)
                                                .load(model.getImageURL())
                                                .into(ivDynamicDialogBanner);

                                        // Touching outside or pressing back does not close the
                                        // dialog, so the user must pick one of the two buttons.
                                        // The negative button has no listener and relies on
                                        // AlertDialog dismissing itself on a button click.
                                        alertDialog
                                                .setView(view)
                                                .setCancelable(false)
                                                .setNegativeButton(activity.getString(R.string.cancel), null)
                                                .setPositiveButton(
                                                        model.getButtonText(),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog, int i) {
                                                                try {
                                                                    // The button action is a relative activity name, a URL or a full class name
                                                                    Class<?> destinationActivity = null;
                                                                    // Worked example: with package com.norrerio.pf and
                                                                    // action ".SettingsActivity", the class name becomes
                                                                    // com.norrerio.pf.SettingsActivity. An action
                                                                    // beginning with http goes to AppUtils.openUrl and
                                                                    // returns before any intent is built.
                                                                    if (model.getButtonAction().startsWith("."))
                                                                        destinationActivity = Class.forName(activity.getPackageName() + model.getButtonAction());
                                                                    else if (model.getButtonAction().startsWith("http")) {
                                                                        AppUtils.openUrl(activity, model.getButtonAction());
                                                                        dialog.dismiss();
                                                                        return;
                                                                    }
                                                                    else
                                                                        destinationActivity = Class.forName(model.getButtonAction());
                                                                    // If the target activity already runs in the task,
                                                                    // REORDER_TO_FRONT moves it to the top instead of
                                                                    // starting another instance.
                                                                    Intent intent = new Intent(activity, destinationActivity);
                                                                    intent.setFlags(
                                                                            Intent
                                                                                    .FLAG_ACTIVITY_NEW_TASK
                                                                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                                    // Each data entry becomes an intent extra under its
                                                                    // key; a repeated key keeps the last value. A null
                                                                    // list adds no extras and the activity still opens.
                                                                    List<DynamicDialogResponseModel.Data> data = model.getData();
                                                                    for (int i1 = 0; data != null && i1 < data.size(); i1++) {
                                                                        intent.putExtra(data.get(i1).getKey(), data.get(i1).getValue());
                                                                    }
                                                                    activity.startActivity(intent);
                                                                    dialog.dismiss();
                                                                } catch (ClassNotFoundException e) {
                                                                    dialog.dismiss();
                                                                    AppUtils.openUrl(activity, model.getButtonAction());
                                                                    e.printStackTrace();
                                                                } catch (Exception ex) {
                                                                    dialog.dismiss();
                                                                    AppUtils.openUrl(activity, model.getButtonAction());
                                                                    ex.printStackTrace();
                                                                }
                                                            }
                                                        })
                                                .create()
                                                .show();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // An exception while building the dialog, such as a view id missing
                            // from the layout, is printed and the progress dialog is dismissed;
                            // the user sees nothing.
                            if (activity != null
                                    && !activity.isFinishing()
                                    && progressDialog != null
                                    && progressDialog.isShowing()) progressDialog.dismiss();
                            ex.printStackTrace();
                        } finally {
                            // The finally block dismisses again so that no path out of onResponse
                            // leaves a spinner. The isShowing check makes the repeat harmless
                            // after an earlier dismissal.
                            try {
                                if (activity != null
                                        && !activity.isFinishing()
                                        && progressDialog != null
                                        && progressDialog.isShowing()) progressDialog.dismiss();
                            } catch (Exception e) {
                                if (activity != null
                                        && !activity.isFinishing()
                                        && progressDialog != null
                                        && progressDialog.isShowing()) progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DynamicDialogResponseModel> call, Throwable t) {
                        // A network or conversion failure only dismisses the spinner; no error is
                        // shown and the request is not retried.
                        try {
                            if (activity != null
                                    && !activity.isFinishing()
                                    && progressDialog != null
                                    && progressDialog.isShowing()) progressDialog.dismiss();
                        } catch (Exception ex) {
                            if (activity != null
                                    && !activity.isFinishing()
                                    && progressDialog != null
                                    && progressDialog.isShowing()) progressDialog.dismiss();
                            ex.printStackTrace();
                        }
                    }
                });
    }
}
