/*
 * Shows a non-cancelable two-button permission prompt built from a custom layout and reports the
 * user's choice through PermissionDialogListener. showPermissionDialog inflates the view, fills in
 * the optional title and message, wires each button to call the listener and then dismiss, and
 * shows the dialog at once.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.norrerio.pf.R;

public class AdPermissionDialog {

    public static void showPermissionDialog(Context context, String title, String message, PermissionDialogListener listener) {
        // The context is cast to Activity, so callers must pass an Activity and not an application
        // context.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_ad_permission_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        builder.setCancelable(false);  // Keep dialog non-cancelable
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();

        TextView tvTitle = dialogView.findViewById(R.id.dialog_title);
        TextView tvMessage = dialogView.findViewById(R.id.dialog_message);
        AppCompatTextView btnGrant = dialogView.findViewById(R.id.btn_grant);
        AppCompatTextView btnCancel = dialogView.findViewById(R.id.btn_cancel);

        // A null title or message leaves the layout's own text in place.
        if (title != null) {
            tvTitle.setText(title);
        }
        if (message != null) {
            tvMessage.setText(message);
        }

        // The listener runs before dismissal and is not null-checked, so a listener is required.
        btnGrant.setOnClickListener(v -> {
            listener.onGrant();
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            listener.onCancel();
            dialog.dismiss();
        });

        dialog.show();
    }

    public interface PermissionDialogListener {
        void onGrant();
        void onCancel();
    }
}
