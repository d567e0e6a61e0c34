/*
 * Checks the portal pages that open in a WebView after an ad prompt. grantAndLoad taps grant and
 * advances the main looper five seconds. It then waits for a loaded URL and checks that the Cookie
 * header sent equals the cookie saved in the app's shared preferences. The tests check the page
 * loaded, that a reload sends a new session cookie for the same page, and that cancelling the
 * prompt finishes the screen. They also check that a portal answering every session request with a
 * redirect ends in the service-unavailable dialog. That test swaps its own handler into the shared
 * server and restores the previous one afterwards.
 */
package com.norrerio.pf.uan;

import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.ActivateUANActivity;
import com.norrerio.pf.activities.KnowYourUanActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIn;

/** The member portal's activate-UAN and know-your-UAN pages, opened in the portal session the app started. */
@RunWith(RobolectricTestRunner.class)
public class PortalPagesTest {
    static final String PORTAL = "https://unifiedportal-mem.epfindia.gov.in/memberinterface/";
    final StandIn server = StandIn.shared();

    public PortalPagesTest() throws Exception {
    }

    /** Accepts the ad prompt (no ad fills, so the page loads after 5 s); the page the WebView was given, with the session cookie. */
    static ShadowWebView grantAndLoad(Activity screen, int webView) throws Exception {
        // The ad prompt must be the latest dialog when this is called, and its grant button
        // accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant).performClick();
        // Robolectric's paused main looper runs delayed tasks only as its clock moves, so five
        // seconds are advanced here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowWebView page = shadowOf((WebView) screen.findViewById(webView));
        waitUntil(() -> page.getLastLoadedUrl() != null);
        assertEquals(cookie(screen), page.getLastAdditionalHttpHeaders().get("Cookie"));
        return page;
    }

    static String cookie(Activity screen) {
        // A missing cookie reads as an empty string.
        return screen.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE).getString("Prefs_epfoCookie", "");
    }

    @Test
    public void activateUanPageAndReloadInANewSession() throws Exception {
        ActivateUANActivity screen = Screens.start(ActivateUANActivity.class, null);
        ShadowWebView page = grantAndLoad(screen, R.id.activateUanWebView);
        assertEquals(PORTAL + "activateUan", page.getLastLoadedUrl());
        String first = cookie(screen);
        // The saved cookie joins a session id and a server id with a semicolon and no space.
        assertTrue(first, first.matches("JSESSIONID=\\w+;SERVERID=[\\w-]+"));
        screen.findViewById(R.id.civReloadPage).performClick();
        // Waits for a load that sends a cookie different from the first, meaning a new session.
        waitUntil(() -> !first.equals(page.getLastAdditionalHttpHeaders().get("Cookie")));
        assertEquals(cookie(screen), page.getLastAdditionalHttpHeaders().get("Cookie"));
        assertEquals(PORTAL + "activateUan", page.getLastLoadedUrl());
    }

    /** A portal that answers every session request with a redirect: a few tries, then the service message. */
    @Test
    public void aSessionThatKeepsRedirectingEndsInTheServiceMessage() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // page returns the handler it replaces, which the finally block puts back so later tests
        // see the usual portal.
        StandIn.Handler home = server.page("unifiedportal-mem.epfindia.gov.in", "/memberinterface/", call -> {
            asked.incrementAndGet();
            call.error(302, "Moved");
        });
        try {
            KnowYourUanActivity screen = Screens.start(KnowYourUanActivity.class, null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitUntil(() -> Screens.dialogText().contains(screen.getString(R.string.epfo_service_unavailable_message)));
            // The app asks four times in all before giving up with the message.
            assertEquals(4, asked.get());
        } finally {
            server.page("unifiedportal-mem.epfindia.gov.in", "/memberinterface/", home);
        }
    }

    @Test
    public void knowYourUanPageAfterTheAdPromptAndCancelLeaves() throws Exception {
        KnowYourUanActivity screen = Screens.start(KnowYourUanActivity.class, null);
        assertEquals(PORTAL + "knowYourUan", grantAndLoad(screen, R.id.knowYourUanWebView).getLastLoadedUrl());
        KnowYourUanActivity cancelled = Screens.start(KnowYourUanActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes the screen at once, as no waiting precedes this check.
        assertTrue(cancelled.isFinishing());
    }
}
