/*
 * Builds and shows a non-cancelable custom alert with an HTML-formatted title and message and up
 * to two buttons whose labels, visibility and click listeners the caller chooses. showAlertDialog
 * inflates the layout and applies the texts. It then queues a pass that evens out the button
 * heights after layout, sets button and spacer visibility, and wires each button to its optional
 * listener followed by dismissal. The dialog is shown only while the host Activity is alive.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.norrerio.pf.R;

public class AlertDialogHelper {

    public static void showAlertDialog(Context context, String title, String message, boolean positiveButtonVisible, String positiveButtonText, PositiveClickListener positiveListener, boolean negativeButtonVisible, String negativeButtonText, NegativeClickListener negativeListener) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        builder.setCancelable(false);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);
        AppCompatTextView btnPositive = dialogView.findViewById(R.id.btn_positive);
        AppCompatTextView btnNegative = dialogView.findViewById(R.id.btn_negative);
        View btnSpacer = dialogView.findViewById(R.id.btnSpacer);


        // Null or empty labels keep the layout's default button text.
        if (positiveButtonText != null && !positiveButtonText.equals("")) {

            btnPositive.setText(positiveButtonText);
        }

        if (negativeButtonText != null && !negativeButtonText.equals("")) {

            btnNegative.setText(negativeButtonText);

        }

        if (title != null) {

            // Title and message are parsed as HTML, so markup in them is rendered and characters
            // such as < must be escaped to appear literally.
            dialogTitle.setText(Html.fromHtml(title));
        }
        if (message != null) {
            dialogMessage.setText(Html.fromHtml(message));
        }



        // give both buttons the height of the taller one
        btnPositive.post(new Runnable() {
            @Override
            public void run() {
                // post defers this until the view has been laid out, when getHeight returns
                // measured sizes; read earlier, both would be zero. Exceptions, such as a parent
                // that is not a LinearLayout making the cast fail, are caught and printed, leaving
                // the heights as laid out.
                try {
                    int heightPositive = btnPositive.getHeight();
                    int heightNegative = btnNegative.getHeight();
                    int maxHeight = Math.max(heightPositive, heightNegative);

                    // Equal heights take this branch. Example: positive 120 px and negative 96 px
                    // give a max of 120, so the negative button is set to 120. A GONE button has
                    // height 0, so the visible button's height is kept.
                    if (maxHeight == heightPositive) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
                        layoutParams.height = maxHeight;
                        btnNegative.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
                        layoutParams.height = maxHeight;
                        btnPositive.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The spacer between the buttons shows only when both buttons do.
        if (negativeButtonVisible && positiveButtonVisible) {
            btnSpacer.setVisibility(View.VISIBLE);
        } else {
            btnSpacer.setVisibility(View.GONE);
        }

        if (!positiveButtonVisible) {
            btnPositive.setVisibility(View.GONE);
        } else {
            btnPositive.setVisibility(View.VISIBLE);
        }

        if (!negativeButtonVisible) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
        }

        // The listener receives the dialog and runs before dismissal; with a null listener the
        // button only dismisses.
        btnPositive.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onPositiveClick(dialog);
            }
            dialog.dismiss();
        });

        btnNegative.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onNegativeClick(dialog);
            }
            dialog.dismiss();
        });

        // The context must be an Activity; if it is finishing or destroyed, the dialog is built
        // but never shown.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
            dialog.show();
        }

    }

    public interface PositiveClickListener {
        void onPositiveClick(AlertDialog dialog);
    }

    public interface NegativeClickListener {
        void onNegativeClick(AlertDialog dialog);
    }
}
