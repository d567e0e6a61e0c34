/*
 * Signs in with two accounts in turn, the way the sign-in screen does, then opens the account
 * details screen and logs out. Each time it checks that the screen showed that account and that
 * logout cleared the Firebase user and the saved profile. Running the loop twice shows that the
 * first logout leaves nothing behind for the second account to see.
 */
package com.norrerio.pf.uan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.IntroActivity;
import com.norrerio.pf.activities.UserProfileAccountDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The signed-in account (the sign-in stand-in's local account) and logout back to the intro. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void showsTheAccountAndLogsOut() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // Each pair is a display name followed by an email.
        for (String[] account : new String[][]{{"Local Member", "member@example.com"}, {"Asha Verma", "asha.verma@example.com"}}) {
            // Signed in as LoginActivity does it: the Google account through Firebase, its profile kept in the prefs.
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                    new GoogleSignInAccount(account[1], account[0]).getIdToken(), null));
            // The current user is read at once, without waiting on the task that
            // signInWithCredential returns.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // The phone number may be null and is stored as it is; the screen is then expected to
            // hide the mobile row.
            prefs.edit().putString("Prefs_reg_name", user.getDisplayName()).putString("Prefs_reg_mobile_no", user.getPhoneNumber())
                    .putString("Prefs_referUserEmail", user.getEmail()).apply();
            UserProfileAccountDetailsActivity screen = Screens.start(UserProfileAccountDetailsActivity.class, null);
            assertEquals(account[0], ((TextView) screen.findViewById(R.id.tvNameProfileAccount)).getText().toString());
            assertEquals(account[1], ((TextView) screen.findViewById(R.id.tvEmailProfileAccount)).getText().toString());
            // GONE rather than INVISIBLE, so the row takes no space.
            assertEquals(View.GONE, screen.findViewById(R.id.tvMobileNoProfileAccount).getVisibility());
            screen.findViewById(R.id.btnLogOutUserProfileAccount).performClick();
            // Logout must lead to the intro.
            Screens.follow(screen, IntroActivity.class);
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            // The null default shows that the name key was removed, not just emptied.
            assertNull(prefs.getString("Prefs_reg_name", null));
            assertFalse(prefs.getBoolean("Prefs_isShowIntroScreenLogo", true));
            // the logged-out profile is closed, its loading dialog gone
            assertTrue(screen.isFinishing());
            // No progress dialog, recognised by its tvProgressMessage view, may still be showing.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.tvProgressMessage) != null));
        }
    }
}
