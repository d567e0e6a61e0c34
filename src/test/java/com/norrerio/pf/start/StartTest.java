/*
 * Tests the first-run flow. throughIntro pages through the intro's slides to the sign-in screen,
 * and from there the tests sign in through the Google account picker, skip the sign-in, or open
 * invite links. Sign-in and skip both leave state in prefs() so that the next intro start goes
 * straight to the dashboard. Screens.follow is used to reach the screen each step leads to.
 */
package com.norrerio.pf.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.EPFOMainActivity;
import com.norrerio.pf.activities.IntroActivity;
import com.norrerio.pf.activities.LoginActivity;
import com.norrerio.pf.activities.ReferredResultDialogActivity;
import com.norrerio.pf.controller.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import constants.Constants;
import standin.StandIn;

/** The start: the intro's slides, the sign-in (the local account, registered with the backend) or its skip, the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static SharedPreferences prefs() {
        // This is the app's preferences file; DashboardTest and PushTest read it through this
        // method.
        return RuntimeEnvironment.getApplication().getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
    }

    /** Pages through the slides to the sign-in screen. */
    static LoginActivity throughIntro() {
        IntroActivity intro = Screens.start(IntroActivity.class, null);
        Button next = intro.findViewById(R.id.btnIntroNext);
        next.performClick();
        // Two taps pass the first two slides; the button then reads Get started, and a third tap
        // ends the intro.
        next.performClick();
        assertEquals("Get started", next.getText().toString());
        next.performClick();
        // The intro finishes itself as it hands over to the sign-in.
        assertTrue(intro.isFinishing());
        return Screens.follow(intro, LoginActivity.class);
    }

    @Test
    public void signInRegistersTheMemberAndOpensTheDashboard() throws Exception {
        StandIn.shared();
        LoginActivity login = throughIntro();
        login.findViewById(R.id.btnLoginGoogle).performClick();
        // The account screen of the sign-in stand-in answers at once, as a device with one account does.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity account = Screens.start(SignInHubActivity.class, pick.intent);
        // The picker's result code and intent are fed back to the sign-in screen by hand, because
        // Robolectric does not pass results between activities on its own.
        shadowOf(login).receiveResult(pick.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // The token appears only after the backend's registration answer, so the test waits for it
        // before looking for the dashboard.
        Screens.waitUntil(() -> !prefs().getString("Prefs_userToken", "").isEmpty());
        EPFOMainActivity dashboard = Screens.follow(login, EPFOMainActivity.class);
        // Back from the dashboard leaves the app: the sign-in is finished and its progress gone.
        assertTrue(login.isFinishing());
        assertFalse(LoginActivity.progressDialog.isShowing());
        assertEquals("member@example.com", prefs().getString("Prefs_referUserEmail", ""));
        assertEquals("Local Member", prefs().getString("Prefs_reg_name", ""));
        assertFalse(prefs().getString("Prefs_profileId", "").isEmpty());
        // The static Constants.authToken must hold the same token that the prefs hold.
        assertEquals(prefs().getString("Prefs_userToken", ""), Constants.authToken);
        // A default of true makes this check fail if the flag was never written.
        assertFalse(prefs().getBoolean("Prefs_loginSkipped", true));
        // The next start goes straight to the dashboard.
        Screens.follow(Screens.start(IntroActivity.class, null), EPFOMainActivity.class);
        assertTrue(Screens.texts(dashboard.getWindow().getDecorView()).contains("PF Passbook"));
    }

    @Test
    public void anInviteFromAMemberWhoSignedInNamesThatMember() throws Exception {
        StandIn.shared();
        // The whole sign-in runs first, so a profile id exists to put in the link.
        signInRegistersTheMemberAndOpensTheDashboard();
        String link = "https://app.example/invite?invitedby=" + prefs().getString("Prefs_profileId", "");
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        ReferredResultDialogActivity invite = Screens.follow(intro, ReferredResultDialogActivity.class);
        TextView description = invite.findViewById(R.id.tvReferredResultDesc);
        // The description is filled in once the inviter's name comes back, so the test waits for
        // it.
        Screens.waitUntil(() -> description.getText().toString().contains("Local Member"));
    }

    @Test
    public void skippingTheSignInOpensTheDashboardFromThenOn() {
        LoginActivity login = throughIntro();
        // The application's activity callbacks: every screen in portrait, the screen in front known to analytics.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
        assertSame(login, AppController.currentActivity);
        View skip = login.findViewById(R.id.ibtnLoginSkip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        Screens.follow(login, EPFOMainActivity.class);
        // A new intro start goes to the dashboard as well, because the skip was remembered.
        Screens.follow(Screens.start(IntroActivity.class, null), EPFOMainActivity.class);
    }

    @Test
    public void anInviteLinkOpensTheInviteScreenOverTheIntro() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/invite?invitedby=P1002"));
        // The package manager must resolve this VIEW link to the intro activity.
        assertEquals(IntroActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        IntroActivity intro = Screens.start(IntroActivity.class, view);
        Intent invite = shadowOf(intro).getNextStartedActivity();
        assertEquals(ReferredResultDialogActivity.class.getName(), invite.getComponent().getClassName());
        // The invitedby query value is passed on as an extra, and the full link is kept in the
        // prefs.
        assertEquals("P1002", invite.getStringExtra("invitedby"));
        assertEquals("https://app.example/invite?invitedby=P1002", prefs().getString("Prefs_shareDeepLink", ""));
        // The intro stays open under the invite screen.
        assertFalse(intro.isFinishing());
    }
}
