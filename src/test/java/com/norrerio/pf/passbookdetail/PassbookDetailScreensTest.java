/*
 * Covers the screens that follow the passbook summary, against the StandIn server. These are
 * PassbookDetailDataListActivity's year rows and year spinner, the PDF download with its
 * notification and upload, a session the portal refuses, a refused storage permission, and
 * PassbookWebviewActivity. Ui.passbookSummary(server) supplies the summary screen.
 * yearDetailsIntent taps the first card's details and captures the started intent, so a test can
 * alter it before Ui.open starts it, as the ended-session test does with the cookie. Expected rows
 * and amounts are rebuilt from the server's Members data.
 */
package com.norrerio.pf.passbookdetail;

import static com.norrerio.pf.passbookdetail.Ui.UAN;
import static com.norrerio.pf.passbookdetail.Ui.next;
import static com.norrerio.pf.passbookdetail.Ui.rows;
import static com.norrerio.pf.passbookdetail.Ui.text;
import static com.norrerio.pf.passbookdetail.Ui.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.PassbookActivity;
import com.norrerio.pf.activities.PassbookDetailDataListActivity;
import com.norrerio.pf.activities.PassbookWebviewActivity;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.models.PassbookLocalDataModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.util.LocalDataHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Members;
import standin.StandIn;

/** The passbook screens after the summary, against the stand-in portal: a year's rows, the PDF, the browser view. */
@RunWith(RobolectricTestRunner.class)
public class PassbookDetailScreensTest {
    StandIn server = StandIn.shared();

    public PassbookDetailScreensTest() throws Exception {
    }

    @Before
    public void freshInstall() throws Exception {
        // Every test starts from an empty store, so no stored passbook from an earlier test shows
        // up.
        Screens.emptyStore();
    }

    /** The summary card's details (no ad: a short wait, then the year screen). */
    Activity yearDetails(Activity summary) throws Exception {
        // Opens the intent unchanged.
        return Ui.open(yearDetailsIntent(summary));
    }

    static Intent yearDetailsIntent(Activity summary) {
        RecyclerView cards = summary.findViewById(R.id.rvPassbookDataDetail);
        // Only the first card's details are opened.
        cards.getChildAt(0).findViewById(R.id.ctvViewDetails).performClick();
        // Returns the started intent without opening it, so callers can edit its extras first.
        return Ui.started(summary);
    }

    Members.Year latestYear(String memberId) {
        // The server's list ends with the latest year.
        List<Members.Year> years = server.members.passbook(server.members.memberId(server.members.byUan(UAN), memberId));
        return years.get(years.size() - 1);
    }

    /** The rows the portal shows for a year: opening balance, each month, interest, as the screen lists them. */
    static List<String> portalRows(Members.Year year) {
        List<String> rows = new ArrayList<>();
        // The opening row is dated 31/03 of the year before. For year "2024" it reads "OB Int.
        // Updated upto 31/03/2023". year.year must parse as an integer.
        rows.add(row("OB Int. Updated upto 31/03/" + (Integer.parseInt(year.year) - 1), year.opening));
        for (Members.Row month : year.rows) {
            rows.add(row("Cont. For Due-Month " + month.dueMonth, new long[]{month.employee, month.employer, month.pension}));
        }
        rows.add(row("Int. Updated upto " + year.closingDate, year.interest));
        return rows;
    }

    static String row(String particulars, long[] amounts) {
        // Amounts are whole numbers with grouping. For example, {12345, 0, 500} gives "... | ₹
        // 12,345 | ₹ 0 | ₹ 500".
        return String.format("%s | ₹ %,d | ₹ %,d | ₹ %,d", particulars, amounts[0], amounts[1], amounts[2]);
    }

    @Test
    public void aCardsDetailsShowEachChosenYearsRowsAndKeepTheYear() throws Exception {
        Activity summary = Ui.passbookSummary(server);
        // The member ID is read from the first card, the one that yearDetails opens.
        String memberId = text(summary.findViewById(R.id.rvPassbookDataDetail), R.id.tvMemberIdPassbook);
        List<Members.Year> years = server.members.passbook(server.members.memberId(server.members.byUan(UAN), memberId));
        Activity details = yearDetails(summary);
        RecyclerView list = details.findViewById(R.id.rvPassbookDataDetailList);
        int[] cells = {R.id.tvParticulars, R.id.tvDepositEmployeeShare, R.id.tvDepositEmployerShare, R.id.tvPensionContributions};
        // The member ID needs at least two years for this test.
        Members.Year latest = years.get(years.size() - 1), earlier = years.get(years.size() - 2);
        waitFor(() -> rows(list, cells).equals(portalRows(latest)));

        Spinner yearList = details.findViewById(R.id.spPassbookYearList);
        // Position 1 of the year spinner is expected to be the year before the latest.
        assertEquals(earlier.year, yearList.getItemAtPosition(1));
        yearList.setSelection(1);
        waitFor(() -> rows(list, cells).equals(portalRows(earlier)));

        // A one-element array lets the observer lambda hand its value back to the test.
        PassbookLocalDataModel[] stored = new PassbookLocalDataModel[1];
        // Reads the member's passbook back from the local store: the year chosen in the spinner
        // must have been saved there too.
        new LocalDataHelper(details).getMemberPassbook(UAN, memberId).observeForever(data -> stored[0] = data);
        waitFor(() -> stored[0] != null);
        List<String> storedYears = new ArrayList<>();
        for (PassbookDataModel.PassbookData year : stored[0].getPassbookDataModel().getPassbookData()) {
            storedYears.add(year.getYear());
        }
        assertTrue(storedYears.toString(), storedYears.contains(earlier.year));
    }

    @Test
    public void theDownloadSavesThePortalsPdfUploadsItAndItsNotificationOpensIt() throws Exception {
        Screens.deviceStorage();
        Activity details = yearDetails(Ui.passbookSummary(server));
        // The screen's title carries the member ID.
        String memberId = text(details.getWindow().getDecorView(), R.id.tvTitlePassbookDetailsDataList);
        details.findViewById(R.id.ctvDownloadPassbook).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet's download button starts the download, and its progress bar shows while it
        // runs.
        sheet.findViewById(R.id.ctvDwnldPBottomSheet).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pbDownloadPFDetail).getVisibility());

        NotificationManager notifications = details.getSystemService(NotificationManager.class);
        Notification[] done = new Notification[1];
        // Polls until a notification with the text "Passbook Downloaded" exists and
        // savedPassbookIds holds this member ID.
        waitFor(() -> {
            for (Notification each : shadowOf(notifications).getAllNotifications()) {
                if ("Passbook Downloaded".equals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    done[0] = each;
                }
            }
            return done[0] != null && PassbookDetailDataListActivity.savedPassbookIds.contains(memberId);
        });
        // The notification's title is the member ID plus ".pdf", and tapping it views the file
        // through the app's content provider.
        assertEquals(memberId + ".pdf", done[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(done[0].contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.norrerio.pf.provider", open.getData().getAuthority());
        // (left open: closing a provider's stream needs java.io opened to Robolectric on this JDK)
        byte[] pdf = details.getContentResolver().openInputStream(open.getData()).readAllBytes();
        // ISO-8859-1 maps every byte to exactly one char, so the binary PDF can be searched as
        // text without decoding errors.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        Members.Year latest = latestYear(memberId);
        // Checks the PDF header, the member ID, the latest closing date, and the first closing
        // amount standing alone between spaces.
        assertTrue(text, text.startsWith("%PDF-") && text.contains("Member ID " + memberId)
                && text.contains("Closing Balance as on " + latest.closingDate) && text.contains(" " + latest.closing[0] + " "));
        // The server's copy of the uploaded PDF, named by UAN and member ID, must match the
        // downloaded bytes exactly.
        File upload = new File("target/stand-in-tests/passbooks/" + UAN + "_" + memberId + ".pdf");
        assertArrayEquals(Files.readAllBytes(upload.toPath()), pdf);
    }

    @Test
    public void anEndedSessionShowsThePortalsMessageAndLeadsBackToTheLogin() throws Exception {
        Intent intent = yearDetailsIntent(Ui.passbookSummary(server));
        // The session cookie in the captured request is replaced, so the server receives a session
        // it does not accept.
        EPFORequestDataModel request = (EPFORequestDataModel) intent.getSerializableExtra("epfoRequestDataModel");
        for (EPFORequestDataModel.Header header : request.getHeader()) {
            if (header.getKey().equals("Cookie")) {
                header.setValue("JSESSIONID=ended");
            }
        }
        Activity details = Ui.open(intent);
        ((Spinner) details.findViewById(R.id.spPassbookYearList)).setSelection(1);
        waitFor(() -> Screens.dialogText().contains("Invalid session. Please login again."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Dismissing the dialog starts PassbookActivity and finishes the detail screen.
        assertEquals(PassbookActivity.class.getName(), Ui.started(details).getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRefusedStoragePermissionAsksToGrantItInTheSettings() throws Exception {
        // Opened with no extras, since only the permission answer is tested.
        Activity details = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PassbookDetailDataListActivity.class));
        // what a device below Android 13 answers when the member refuses the permission the download asks for
        details.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required\nStorage permission is required to download the file.\nGo to Setting\n",
                Screens.dialogText().replace("Cancel\n", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent settings = Ui.started(details);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own package.
        assertEquals("package:com.norrerio.pf", settings.getDataString());
    }

    @Test
    public void theBrowserViewOpensThePortalAndClosesOnReturn() throws Exception {
        Activity browser = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PassbookWebviewActivity.class)
                .putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.lbl_passbook)));
        // no ad loads: the member is asked to try again, and after a wait the page opens anyway
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_grant).performClick();
        // The page opens as a VIEW intent on the portal's login URL.
        Intent tab = Ui.started(browser);
        assertEquals("https://passbook.epfindia.gov.in/MemberPassBook/login", tab.getDataString());
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // Even a cancelled result from the tab finishes the browser screen, and its result code is
        // set to RESULT_OK.
        shadowOf(browser).receiveResult(tab, Activity.RESULT_CANCELED, null);
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }
}
