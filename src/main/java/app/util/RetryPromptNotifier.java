/*
 * Posted when the follow-up call fails in transport. It shows the network-error dialog in the
 * runner's context with a DialogDismissListener, which only dismisses it, so nothing is re-sent.
 */
package app.util;

class RetryPromptNotifier implements Runnable {


    /** The [GeneratedResponseHandler] whose request failed. */
    final GeneratedResponseHandler handler;

    RetryPromptNotifier(GeneratedResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        DialogUtils.showNetworkErrorDialog(handler.runner.context,
                new DialogDismissListener(this)
        );
    }
}
