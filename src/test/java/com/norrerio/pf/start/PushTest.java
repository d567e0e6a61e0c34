/*
 * Checks push handling through FCMService under Robolectric. push builds the message bundle,
 * delivers it to the service and returns the intent saved in the resulting notification's content
 * PendingIntent. through then starts the dashboard with that intent and waits for the screen the
 * dashboard forwards to. The tests cover the routing keys, a start that must wait for a late
 * insurance products answer, token storage, and notifications requested over a Flutter method
 * channel, all read from the shadowed NotificationManager.
 */
package com.norrerio.pf.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.EPFOMainActivity;
import com.norrerio.pf.activities.EPFO_InsuranceActivity;
import com.norrerio.pf.activities.GratuityActivity;
import com.norrerio.pf.activities.IntroActivity;
import com.norrerio.pf.receivers.FCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.bridge.PfMethodChannelUtil;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import standin.StandIn;

/** Pushes: the notification FCMService shows and where its tap leads; the token; the Flutter side's notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    /** A push as the messaging service delivers it; the screen its notification's tap opens. */
    static Intent push(String key, String value) {
        Bundle bundle = new Bundle();
        // The gcm.n.* keys are where RemoteMessage reads a notification's title and body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "PF update");
        bundle.putString("gcm.n.body", "Your passbook has a new entry.");
        // A null key sends a push with no routing data at all.
        if (key != null) {
            bundle.putString(key, value);
        }
        // Earlier notifications are cancelled, so index 0 below is this push's.
        manager().cancelAll();
        // setupService runs the service through its creation, so onMessageReceived has a ready
        // context.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(bundle));
        Notification notification = notifications().get(0);
        assertEquals("PF update", notification.extras.getString(Notification.EXTRA_TITLE));
        // The shadow returns the intent the PendingIntent would send, without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The dashboard opened by the tap; the screen it goes on to once the insurance products' answer (or failure) is in. */
    static Intent through(Intent tap) throws InterruptedException {
        // The tap must open the dashboard, which then forwards to the target.
        assertEquals(EPFOMainActivity.class.getName(), tap.getComponent().getClassName());
        ShadowActivity dashboard = shadowOf(Screens.start(EPFOMainActivity.class, tap));
        // The forward can come only after the insurance products' answer, so the test waits until
        // something has been started; peek leaves it in place for the get that follows.
        Screens.waitUntil(() -> dashboard.peekNextStartedActivity() != null);
        return dashboard.getNextStartedActivity();
    }

    @Test
    public void eachRoutingKeyOpensItsTarget() throws Exception {
        // An activityToLaunch value starting with a dot names a screen class inside the app.
        assertEquals(GratuityActivity.class.getName(), through(push("activityToLaunch", ".activities.GratuityActivity")).getComponent().getClassName());
        // A screen_name value leads to the Flutter activity.
        assertEquals(FlutterActivity.class.getName(), through(push("screen_name", "epfoNewsPage")).getComponent().getClassName());
        // An action_url value leads to a VIEW intent for that address.
        Intent page = through(push("action_url", "https://app.example/epfo-news/"));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app.example/epfo-news/", page.getDataString());
        // A web address in activityToLaunch opens directly; no key at all opens the app from its start.
        assertEquals("https://app.example/epfo-news/", push("activityToLaunch", "https://app.example/epfo-news/").getDataString());
        assertEquals(IntroActivity.class.getName(), push(null, null).getComponent().getClassName());
    }

    @Test
    public void aPushToTheInsuranceScreenOnAColdStartListsTheProducts() throws Exception {
        // A new process, and the products' answer a second late.
        EPFO_InsuranceActivity.products = null;
        // The handler map is read through reflection to take the current getInsuranceProducts
        // handler, which is wrapped now and restored later.
        Field methods = StandIn.class.getDeclaredField("methods");
        methods.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, StandIn.Handler> answers = (Map<String, StandIn.Handler>) methods.get(StandIn.shared());
        StandIn.Handler products = answers.get("getInsuranceProducts");
        // The replacement sleeps one second on the calling thread and then delegates, so the same
        // answer arrives late.
        StandIn.shared().method("getInsuranceProducts", call -> {
            Thread.sleep(1000);
            products.handle(call);
        });
        // The finally block puts the original handler back even when an assertion fails, because
        // later tests use the same shared StandIn.
        try {
            Intent insurance = through(push("activityToLaunch", ".activities.EPFO_InsuranceActivity"));
            // The intent the dashboard forwarded starts the insurance screen, which must list both
            // products despite the late answer.
            String shown = Screens.texts(Screens.start(EPFO_InsuranceActivity.class, insurance).findViewById(R.id.product_listView));
            assertTrue(shown, shown.contains("Family health cover\n") && shown.contains("Personal accident cover\n"));
        } finally {
            StandIn.shared().method("getInsuranceProducts", products);
        }
    }

    @Test
    public void aNewTokenIsKeptForTheSignIn() {
        Robolectric.setupService(FCMService.class).onNewToken("token-42");
        // The token must be stored under Prefs_FirebaseToken.
        assertEquals("token-42", StartTest.prefs().getString("Prefs_FirebaseToken", ""));
    }

    @Test
    public void theFlutterSideShowsNotificationsThroughItsChannel() throws Exception {
        // This test's app starts as a new process does: the dashboard sets the bridge up afresh.
        PfMethodChannelUtil.initialized = false;
        Screens.start(EPFOMainActivity.class, null);
        // The dashboard's start must have cached an engine under engineId.
        FlutterEngine engine = FlutterEngineCache.getInstance().get(PfMethodChannelUtil.engineId);
        // A bridge call leaves the bridge set up: a later init keeps its engine.
        PfMethodChannelUtil.stopSmartLook();
        PfMethodChannelUtil.init(RuntimeEnvironment.getApplication());
        // assertSame demands the very same engine object, so init did not replace it.
        assertSame(engine, FlutterEngineCache.getInstance().get(PfMethodChannelUtil.engineId));
        // The Dart side's end of the engine, as the module sees it.
        Field dartEnd = DartExecutor.class.getDeclaredField("dartEnd");
        dartEnd.setAccessible(true);
        // Calls made on this channel reach the platform side's pf_native_notification handler, as
        // calls from Dart code would.
        MethodChannel dart = new MethodChannel((BinaryMessenger) dartEnd.get(engine.getDartExecutor()), "pf_native_notification");
        // The channel is set up before any notification is shown on it.
        dart.invokeMethod("initializeNotification", Map.of("channelId", "downloads", "channelName", "Downloads", "channelDescription", "Saved files"));
        // A real temporary file is given as filePath; the notification's tap is expected to view
        // it.
        File pdf = File.createTempFile("passbook", ".pdf");
        dart.invokeMethod("showNotification", Map.of("title", "Passbook saved", "content", "Tap to open", "groupKey", "downloads", "filePath", pdf.getPath()));
        // The handling is asynchronous, so the test waits for exactly one notification.
        Screens.waitUntil(() -> notifications().size() == 1);
        Notification shown = notifications().get(0);
        assertEquals("downloads", shown.getChannelId());
        assertEquals("Tap to open", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, shadowOf(shown.contentIntent).getSavedIntent().getAction());
        // initializeNotification must have created the downloads channel in the manager.
        assertNotNull(manager().getNotificationChannel("downloads"));
    }
}
