package app.util;

import com.norrerio.pf.R;

import retrofit2.Response;

/**
 * Posted to the UI thread for follow-up status codes other than 200, 400 and 409. It passes the
 * status code through with a null model.
 */
class UnhandledResponseNotifier implements Runnable {

    /** The handler whose runner holds the callback. */
    final GeneratedResponseHandler handler;

    /** The unexpected response received from the server. */
    final Response response;

    UnhandledResponseNotifier(GeneratedResponseHandler handler, Response response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void run() {
        handler.runner.callback.onResult(
                response.code(),
                null,
                handler.runner.context.getString(R.string.unable_to_reach_host_msg)
        );
    }
}
