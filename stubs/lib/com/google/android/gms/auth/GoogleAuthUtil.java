// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base, not on the class path): hands out local OAuth tokens.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** A fresh random access token for the account; no service checks it. */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        if (account == null) {
            throw new GoogleAuthException("No account");
        }
        return "local-" + UUID.randomUUID();
    }
}
