package app.util;

import android.content.DialogInterface;

/**
 * Callback for the network error dialog shown by RetryPromptNotifier. It only dismisses the
 * dialog; no request is sent again.
 */
class DialogDismissListener implements DialogUtils.DialogCallback {


    /** The notifier that created this listener. */
    final RetryPromptNotifier notifier;

    /**
     * Creates a new [DialogDismissListener] bound to the given notifier.
     *
     * @param notifier The notifier instance.
     */
    DialogDismissListener(RetryPromptNotifier notifier) {
        this.notifier = notifier;
    }

    /**
     * Dismisses the dialog.
     *
     * @param dialogInterface The dialog that was triggered.
     */
    @Override
    public void onDialogAction(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }
}
