package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norrerio.pf.R;

import app.ui.AlertDialogHelper;

public class PermissionUtils {

    /**
     * True when the permission is held. Otherwise the system asks for it, the answer arrives in
     * onRequestPermissionsResult under requestCode, and this returns false. From Android 13 the
     * storage permissions are never granted and no longer needed for the app's own files, so they
     * count as held.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Explains why a refused permission is needed; the positive button calls the listener, which
     * usually opens the app settings.
     */
    public static void showPermissionDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        AlertDialogHelper.showAlertDialog(activity, activity.getString(R.string.title_permission_required), message, true, activity.getString(R.string.ok), new AlertDialogHelper.PositiveClickListener() {
            @Override
            public void onPositiveClick(AlertDialog dialog) {
                listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        }, true, activity.getString(R.string.cancel), null);
    }

    /**
     * Opens this app's page in the system settings, where permissions can be granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
