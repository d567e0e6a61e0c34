/*
 * Drives the dashboard activity under Robolectric. It finds tiles in the RecyclerView by their
 * shown title, clicks them, and checks the class and request code of the activity each click
 * started. It also covers the search filter, the SMS dialog, the account link and settings the
 * server writes to the prefs. tapTile and click are the shared helpers: each click is followed by
 * draining the main looper, so posted work runs before the started activity is read. Screens and
 * StartTest.prefs supply starting, waiting, text gathering and the app's shared preferences.
 */
package com.norrerio.pf.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.ActivateUANActivity;
import com.norrerio.pf.activities.ClaimStatusActivity;
import com.norrerio.pf.activities.EMICalculatorActivity;
import com.norrerio.pf.activities.EPFMemberModifyBasicActivity;
import com.norrerio.pf.activities.EPFOMainActivity;
import com.norrerio.pf.activities.EPFO_InsuranceActivity;
import com.norrerio.pf.activities.EPFONewsActivity;
import com.norrerio.pf.activities.FaqsAndFormsActivity;
import com.norrerio.pf.activities.GratuityActivity;
import com.norrerio.pf.activities.IncomeTaxCalculateActivity;
import com.norrerio.pf.activities.KnowYourUanActivity;
import com.norrerio.pf.activities.LoanEligibilityActivity;
import com.norrerio.pf.activities.OnlineActUANActivity;
import com.norrerio.pf.activities.PassbookActivity;
import com.norrerio.pf.activities.ResetPasswordActivity;
import com.norrerio.pf.activities.UserProfileAccountDetailsActivity;
import com.norrerio.pf.activities.ViewProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import io.flutter.embedding.android.FlutterActivity;
import standin.StandIn;

/** The dashboard: every tile opens its job's first screen, the search narrows the tiles, the server's settings. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** The tiles' titles as shown. */
    static String tiles(EPFOMainActivity dashboard) {
        // Each title ends in a newline, as the expected strings in the search test show.
        return Screens.texts(dashboard.findViewById(R.id.rvDashboard));
    }

    /** Clicks the view; what the screen started then (request code -1: no result asked for), or null. */
    static ShadowActivity.IntentForResult click(Activity screen, View view) {
        view.performClick();
        // Idling the main looper runs work the click posted, so an activity started from a posted
        // task is already recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's getNext... call removes the entry it returns, so each tap reads only what
        // it started itself.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    static ShadowActivity.IntentForResult tapTile(EPFOMainActivity dashboard, String title) {
        // Only rows the RecyclerView has laid out are its children, so only tiles currently on
        // screen can be found.
        RecyclerView rows = dashboard.findViewById(R.id.rvDashboard);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView shown = rows.getChildAt(i).findViewById(R.id.tvDashboardRv);
            // contentEquals compares against the shown CharSequence directly; rows without a title
            // view are skipped.
            if (shown != null && title.contentEquals(shown.getText())) {
                // The click goes to the row's container layout, not to the title text.
                return click(dashboard, rows.getChildAt(i).findViewById(R.id.llInflaterDashboardRvRaw));
            }
        }
        // Throwing keeps "no such tile" apart from a null return, which means the tile started
        // nothing; tests assert that case with assertNull.
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void everyTileOpensItsScreen() {
        EPFOMainActivity dashboard = Screens.start(EPFOMainActivity.class, null);
        // Each row holds the title, the expected activity class and the request code, where -1
        // means no result was asked for. Service History, View Profile and Download UAN Card all
        // open the same profile screen with 9007.
        Object[][] jobs = {
                {"PF Passbook", PassbookActivity.class, 9007}, {"Quick Passbook", FlutterActivity.class, -1},
                {"Claim Status", ClaimStatusActivity.class, 9008}, {"Service History", ViewProfileActivity.class, 9007},
                {"View Profile", ViewProfileActivity.class, 9007}, {"Download UAN Card", ViewProfileActivity.class, 9007},
                {"Reset Password", ResetPasswordActivity.class, 9007}, {"Know Your UAN", KnowYourUanActivity.class, -1},
                {"Activate UAN", ActivateUANActivity.class, -1}, {"Income Tax Calculator", IncomeTaxCalculateActivity.class, 9014},
                {"EMI Calculator", EMICalculatorActivity.class, 9010}, {"Loan Eligibility Calculator", LoanEligibilityActivity.class, 9018},
                {"Gratuity Calculator", GratuityActivity.class, 9032}, {"EPFO News", EPFONewsActivity.class, -1},
                {"FAQs & Forms", FaqsAndFormsActivity.class, 9028}};
        for (Object[] job : jobs) {
            ShadowActivity.IntentForResult started = tapTile(dashboard, (String) job[0]);
            // The tile title is the assertion message, so a failure names the tile.
            assertEquals(job[0].toString(), ((Class<?>) job[1]).getName(), started.intent.getComponent().getClassName());
            // job[2] is an Integer and requestCode is boxed for assertEquals(Object, Object), so
            // equal codes match.
            assertEquals(job[0].toString(), job[2], started.requestCode);
            if (job[1] == ViewProfileActivity.class) {
                // The profile screen opens the part whose tile was tapped.
                assertEquals(job[0], StartTest.prefs().getString("Press_UAN_Profile_service", ""));
            }
        }
        // The SMS tile: a dialog whose button writes the SMS that asks the fund for the member's UAN.
        assertNull(tapTile(dashboard, "UAN by SMS"));
        // The tap started nothing, so the dialog is its only visible result.
        assertTrue(Screens.dialogText().contains("Send SMS"));
        Intent sms = click(dashboard, ShadowDialog.getLatestDialog().findViewById(R.id.btnSendSMS)).intent;
        // The intent must carry this smsto URI as its data and the fixed request text as its
        // sms_body extra.
        assertEquals("smsto:+917738299899", sms.getDataString());
        assertEquals("EPFOHO UAN ENG", sms.getStringExtra("sms_body"));
        // The account screen, and the list below the tiles.
        dashboard.findViewById(R.id.ivDashboardAccount).performClick();
        // Here the plain getNextStartedActivity is read, which gives only the intent.
        assertEquals(UserProfileAccountDetailsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        ShadowActivity.IntentForResult modify = click(dashboard, dashboard.findViewById(R.id.llGetDetailsMemberModify));
        assertEquals(EPFMemberModifyBasicActivity.class.getName(), modify.intent.getComponent().getClassName());
        assertEquals(9015, modify.requestCode);
        assertEquals(OnlineActUANActivity.class.getName(), click(dashboard, dashboard.findViewById(R.id.llActUANSMS)).intent.getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheTiles() {
        EPFOMainActivity dashboard = Screens.start(EPFOMainActivity.class, null);
        EditText search = dashboard.findViewById(R.id.etDashboardSearch);
        // The expected four calculators show that the filter ignores the surrounding spaces and
        // the letter case.
        search.setText("  CALCULATOR ");
        // Each change of text is followed by idling, so posted filtering work has run before the
        // titles are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Income Tax Calculator\nEMI Calculator\nLoan Eligibility Calculator\nGratuity Calculator\n", tiles(dashboard));
        search.setText("uan");
        shadowOf(Looper.getMainLooper()).idle();
        // "uan" matches anywhere in a title, so Download UAN Card and UAN by SMS are both kept.
        assertEquals("Download UAN Card\nKnow Your UAN\nActivate UAN\nUAN by SMS\n", tiles(dashboard));
        search.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty query brings the full list back, whose first two titles are checked.
        assertTrue(tiles(dashboard).startsWith("EPFO services\nPF Passbook\n"));
    }

    @Test
    public void theServersSettingsReachTheTiles() throws Exception {
        // The shared StandIn is obtained before the dashboard starts, so it is in place for the
        // calls made during the start.
        StandIn.shared();
        EPFOMainActivity dashboard = Screens.start(EPFOMainActivity.class, null);
        // The test blocks until the feedback flag is written; only then is the login message read.
        Screens.waitUntil(() -> StartTest.prefs().getBoolean("Prefs_IsFeedbackDialogDisplay", false));
        // An empty string, not the null default, shows the key was written with no message in it.
        assertEquals("", StartTest.prefs().getString("EPFOloginMessage", null));
        // A message from the server holds the passbook and the claims back: it is shown instead.
        StartTest.prefs().edit().putString("EPFOloginMessage", "The portal is <b>down</b> for maintenance.").apply();
        assertNull(tapTile(dashboard, "PF Passbook"));
        // The bold tags are rendered, so the dialog's text holds the plain sentence.
        assertTrue(Screens.dialogText().contains("The portal is down for maintenance."));
    }

    @Test
    public void theStartFillsTheInsuranceProducts() throws Exception {
        StandIn.shared();
        // products is a static field, so it is cleared here to show that this start is what fills
        // it.
        EPFO_InsuranceActivity.products = null;
        Screens.start(EPFOMainActivity.class, null);
        Screens.waitUntil(() -> EPFO_InsuranceActivity.products != null);
        // A screen started afterwards must show both product names among its list texts.
        String shown = Screens.texts(Screens.start(EPFO_InsuranceActivity.class, null).findViewById(R.id.product_listView));
        assertTrue(shown, shown.contains("Family health cover\n") && shown.contains("Personal accident cover\n"));
    }
}
