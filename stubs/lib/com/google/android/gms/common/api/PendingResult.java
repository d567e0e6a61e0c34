// Stand-in for Google Play services' PendingResult (play-services-base, left out of the build for the sign-in stand-in): a result that may arrive later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    /** Called with the status once the result is there; at once when it already is. */
    public abstract void addStatusListener(StatusListener listener);

    public interface StatusListener {
        void onComplete(Status status);
    }
}
