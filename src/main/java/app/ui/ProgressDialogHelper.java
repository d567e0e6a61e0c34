/*
 * Keeps one non-cancelable progress dialog per Activity, built once in the constructor and reused.
 * showMessage updates the text and shows the dialog if it is not already showing, and does nothing
 * once the Activity is finishing. dismiss hides the dialog only when it is showing, so either call
 * may be repeated.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norrerio.pf.R;

public class ProgressDialogHelper {

    private final Activity activity;
    private AlertDialog dialog;
    private TextView messageView;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
        createDialog();
    }

    private void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_progress_dialog_layout, null);
        messageView = dialogView.findViewById(R.id.tvProgressMessage);

        builder.setView(dialogView);
        builder.setCancelable(false);

        dialog = builder.create();

    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showMessage(String message) {

        if (activity.isFinishing()) {
            return;
        }

        // A null message keeps the previous text, so a call can simply show the dialog again.
        if (messageView != null && message != null) {
            messageView.setText(message);
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
