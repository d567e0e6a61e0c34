/*
 * Tests screens that need no portal answers, built from the app's bundled assets: the demo
 * account's captcha, OTP and passbook. It also covers PassbookDetailActivity's member list with a
 * hand-built request, and HistoryActivity. Expected values come from the same assets:
 * passbook_data.json for the cards and rows, the captcha pictures for the answer, and
 * testPDFPAssbook.pdf for the saved file. Ui opens activities and follows started ones, and reads
 * texts and list rows for the comparisons.
 */
package com.norrerio.pf.passbookdetail;

import static com.norrerio.pf.passbookdetail.Ui.next;
import static com.norrerio.pf.passbookdetail.Ui.rows;
import static com.norrerio.pf.passbookdetail.Ui.text;
import static com.norrerio.pf.passbookdetail.Ui.type;
import static com.norrerio.pf.passbookdetail.Ui.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.HistoryActivity;
import com.norrerio.pf.activities.PassbookActivity;
import com.norrerio.pf.activities.PassbookDetailActivity;
import com.norrerio.pf.models.EPFOModels.EPFORequestDataModel;
import com.norrerio.pf.models.PassbookDataModel;
import com.norrerio.pf.staticflow.activities.CaptchaDemoActivity;
import com.norrerio.pf.staticflow.activities.VerifyOtpDemoActivity;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** The demo passbook (no network, built from the app's assets), the older member list and the SMS history. */
@RunWith(RobolectricTestRunner.class)
public class DemoAndOlderScreensTest {
    Application app = RuntimeEnvironment.getApplication();
    StandIn server = StandIn.shared();

    public DemoAndOlderScreensTest() throws Exception {
    }

    /** The newest year of the demo passbook asset, as the demo screens show it. */
    PassbookDataModel.PassbookData demoYear() throws Exception {
        // Parses the whole demo passbook asset into a list of years.
        List<PassbookDataModel.PassbookData> years = new Gson().fromJson(new InputStreamReader(app.getAssets().open(
                "passbook/passbook_data.json")), new TypeToken<List<PassbookDataModel.PassbookData>>() { }.getType());
        // Keeps the year whose getYear() sorts highest as a string, so years of equal length order
        // as numbers. An empty asset list would throw IndexOutOfBoundsException here.
        PassbookDataModel.PassbookData newest = years.get(0);
        for (PassbookDataModel.PassbookData year : years) {
            newest = year.getYear().compareTo(newest.getYear()) > 0 ? year : newest;
        }
        return newest;
    }

    static String rupees(double amount) {
        // Formats with a rupee sign, grouping separators and no decimals, rounding half up. For
        // example, 12345.6 becomes "₹ 12,346" in a locale that groups with commas.
        return String.format("₹ %,.0f", amount);
    }

    /** The summary card of a demo passbook screen. */
    static List<String> card(Activity summary) {
        // Reads from the decor view so that the IDs are found anywhere in the window.
        View root = summary.getWindow().getDecorView();
        List<String> card = new ArrayList<>();
        // The order here must match card(memberId, year) below, because the two lists are compared
        // with equals.
        for (int id : new int[]{R.id.tvMemberIdPassbook, R.id.tvPassbookYear, R.id.tvEmployeeBalancePassbook,
                R.id.tvEmployerBalancePassbook, R.id.tvPensionPassbook}) {
            card.add(text(root, id));
        }
        return card;
    }

    List<String> card(String memberId, PassbookDataModel.PassbookData year) {
        // The year field on the card is expected to show the closing balance date, not the year
        // label.
        return List.of(memberId, year.getClosingBalanceDate(), rupees(year.getDisplayEmployeeBalance()),
                rupees(year.getDisplayEmployerBalance()), rupees(year.getDisplayPension()));
    }

    @Test
    public void theDemoAccountsPassbookShowsTheAssetsPassbookAndSavesItsPdf() throws Exception {
        // Device storage is prepared first, since the test ends by reading the PDF saved under
        // Downloads.
        Screens.deviceStorage();
        Activity form = Ui.open(new Intent(app, PassbookActivity.class));
        // This UAN and password lead to CaptchaDemoActivity rather than to the inline captcha.
        type(form, R.id.etPassbookUAN, "100000000000");
        type(form, R.id.etPassbookPassword, "Demo@1234");
        form.findViewById(R.id.ctvPassbookSubmit).performClick();
        Activity captcha = next(form);
        assertEquals(CaptchaDemoActivity.class, captcha.getClass());
        type(captcha, R.id.etCaptchaAnswer, "WRONG");
        captcha.findViewById(R.id.ctvCaptchaSubmit).performClick();
        // A wrong answer brings up the incorrect-captcha dialog.
        assertTrue(Screens.dialogText().startsWith("Incorrect captcha\nThe captcha you entered is incorrect."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // the member reads the captcha: the bundled pictures differ in width
        int shown = ((BitmapDrawable) ((ImageView) captcha.findViewById(R.id.ivCaptchaImage)).getDrawable()).getBitmap().getWidth();
        for (String name : app.getAssets().list("captcha")) {
            if (BitmapFactory.decodeStream(app.getAssets().open("captcha/" + name)).getWidth() == shown) {
                type(captcha, R.id.etCaptchaAnswer, name.substring(0, name.indexOf('.')));
            }
        }
        captcha.findViewById(R.id.ctvCaptchaSubmit).performClick();
        Activity summary = next(captcha);
        PassbookDataModel.PassbookData year = demoYear();
        // The total is formatted without the rupee sign that the card amounts carry.
        assertEquals(String.format("%,.0f", year.getTotalBalance()), text(summary.getWindow().getDecorView(), R.id.tvTotalPFbalancePassbook));
        // The member ID on the card is fixed for the demo account.
        assertEquals(card("GJRAA10120731727171556", year), card(summary));

        summary.findViewById(R.id.ctvViewDetails).performClick();
        Activity details = next(summary);
        RecyclerView list = details.findViewById(R.id.rvPassbookDataDetailList);
        List<String> expected = new ArrayList<>();
        // Each detail row of the newest year is joined with " | " in the same column order that
        // rows() reads from the list.
        for (PassbookDataModel.PassbookDataDetail row : year.getPassbookDataDetail()) {
            expected.add(row.getParticulars() + " | " + rupees(row.getDepositEmployeeShare()) + " | "
                    + rupees(row.getDepositEmployerShare()) + " | " + rupees(row.getPensionContributions()));
        }
        waitFor(() -> rows(list, R.id.tvParticulars, R.id.tvDepositEmployeeShare, R.id.tvDepositEmployerShare,
                R.id.tvPensionContributions).equals(expected));

        details.findViewById(R.id.ctvDownloadPassbook).performClick();
        // Exactly one file is expected in Downloads/PF Balance/Passbook. It must be named with the
        // UAN, an underscore and digits, and be byte for byte the bundled PDF asset.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PF Balance/Passbook").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("100000000000_\\d+\\.pdf"));
        assertArrayEquals(app.getAssets().open("passbook/testPDFPAssbook.pdf").readAllBytes(), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void theDemoOtpNeedsSixCharactersAndOpensTheDemoPassbook() throws Exception {
        // Opened directly with the demo UAN, skipping the form and the captcha.
        Activity otp = Ui.open(new Intent(app, VerifyOtpDemoActivity.class).putExtra("UAN", "100000000000"));
        // Five characters are refused with an error on the field.
        type(otp, R.id.etAuthOTP, "12345");
        otp.findViewById(R.id.ctvVerifyOtp).performClick();
        assertEquals("Enter valid 6 digit OTP.", ((EditText) otp.findViewById(R.id.etAuthOTP)).getError().toString());
        type(otp, R.id.etAuthOTP, "123456");
        otp.findViewById(R.id.ctvVerifyOtp).performClick();
        // A six-character code opens the demo passbook. Here the card's member ID differs from the
        // one on the captcha path.
        assertEquals(card("DEMOX00000000000000001", demoYear()), card(next(otp)));
    }

    @Test
    public void theOlderMemberListStartsADownloadOnATapWithoutAnAd() throws Exception {
        String memberId = "MHBAN00987650000004321";
        // The request is built by hand: a POST to the portal's getPassbook URL with the member ID
        // as "mid", the member ID as output, and PassbookData as the next type.
        EPFORequestDataModel request = new EPFORequestDataModel();
        request.setMethod("POST");
        request.setAPIURL("https://passbook.epfindia.gov.in/MemberPassBook/passbook/api/ajax/getPassbook");
        request.setBody(new ArrayList<>(List.of(new EPFORequestDataModel.Body("mid", memberId))));
        request.setHeader(new ArrayList<>());
        request.setOutput(new ArrayList<>(List.of(memberId)));
        request.setNextType("PassbookData");
        Activity list = Ui.open(new Intent(app, PassbookDetailActivity.class).putExtra("UAN", Ui.UAN)
                .putStringArrayListExtra("memberIdList", new ArrayList<>(List.of(memberId))).putExtra("epfoModel", request));
        RecyclerView members = list.findViewById(R.id.recPassbookDetailList);
        waitFor(() -> rows(members, R.id.tvPassbookItemMemberId).equals(List.of(memberId)));
        // A tap on the only row opens a sheet with its download progress showing. The test then
        // waits until the sheet closes by itself.
        members.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pbDownloadPF).getVisibility());
        waitFor(() -> !sheet.isShowing());
    }

    @Test
    public void theSmsHistoryClosesWithItsNotice() throws Exception {
        Activity history = Ui.open(new Intent(app, HistoryActivity.class));
        // HistoryActivity shows this toast and finishes at once.
        assertEquals("Unable to display SMS history", ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());
    }
}
