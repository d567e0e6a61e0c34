/*
 * Finds views by id under an activity's decor view or a given root, then sets text, clicks, reads
 * text, reads a TextInputLayout's error or finds the showing dialog. tap runs the main looper
 * until idle after the click, so listeners' posted work and any started activity are in place
 * before the next line.
 */
package com.norrerio.pf.emi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.shadows.ShadowDialog;

/** Typing, tapping and reading by view id, beside com.norrerio.pf.Screens. */
final class Ui {

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The error a text field's layout shows, or null. */
    static String error(Activity activity, int layoutId) {
        TextInputLayout layout = activity.findViewById(layoutId);
        // Returns null when the layout's error is not enabled, so a cleared error and an absent
        // one read the same.
        return layout.isErrorEnabled() ? String.valueOf(layout.getError()) : null;
    }

    /** The latest dialog's view while it shows, or null. */
    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed still counts as the latest one, so isShowing is checked as
        // well.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }
}
