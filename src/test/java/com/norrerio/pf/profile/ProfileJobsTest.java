/*
 * Drives the profile tile's three services (view profile, service history, UAN card) through the
 * app's real screens under Robolectric, against the shared StandIn server. form() stores which
 * service the tile stands for and submits the login form. next() waits for the next started
 * Intent, taking the ad popup if it shows, and starts that screen. login() chains form, captcha
 * and, when the portal asks for it, the two-factor step. Answers are read from the server with
 * latestCaptcha() and latestOtp(), so each read must come after the screen has loaded its captcha
 * image. Every wait polls through waitFor, which moves the main looper's clock so async answers
 * and list layout happen.
 */
package com.norrerio.pf.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.DownloadUANCardActivity;
import com.norrerio.pf.activities.ServiceHistoryDetailsActivity;
import com.norrerio.pf.activities.ViewProfileActivity;
import com.norrerio.pf.activities.ViewProfileDetailsActivity;
import com.norrerio.pf.activities.ViewProfileTwoFactorAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * View profile, service history and UAN card as members reach them: the tile's stored choice, the login form,
 * the captcha (and for 100200300401 the two-factor step) against the stand-in portal, then the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The UANs of the two members. RAVI's login goes through the two-factor screen, as
     * wrongOtpShowsItsMessage asserts; login() handles both cases.
     */
    static final String ASHA = "100200300400", RAVI = "100200300401";
    /**
     * Shared with other test classes; latestCaptcha() and latestOtp() give the most recent value
     * it issued, whichever screen asked for it.
     */
    StandIn server = StandIn.shared();
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Java requires every explicit constructor to declare the checked exceptions that field
     * initializers may throw, so this clause covers the fields above.
     */
    public ProfileJobsTest() throws Exception {
    }

    /**
     * Runs before every test, ahead of any screen start.
     */
    @Before
    public void storage() throws Exception {
        Screens.deviceStorage();
    }

    @Test
    public void eachMemberSeesOwnProfile() throws Exception {
        // With the view-profile service chosen, the first member skips two-factor and lands
        // straight on the details screen.
        Activity asha = login(R.string.lbl_viewprofile, ASHA, "Asha@2024");
        assertTrue(asha instanceof ViewProfileDetailsActivity);
        // The name text and the profile photo arrive asynchronously, so the test waits until both
        // are there before asserting any field.
        waitFor(() -> text(asha, R.id.atvName).length() > 0 && ((ImageView) asha.findViewById(R.id.civProfileImg)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Asha Verma", text(asha, R.id.atvNameWithUAN));
        assertEquals("9876543210", text(asha, R.id.tvMobileNo));
        assertEquals("12/05/1988", text(asha, R.id.atvDob));
        assertEquals("Ramesh Verma", text(asha, R.id.atvFatherHusbandName));
        assertEquals("Flat 12b, Green Park, Koramangala, Bengaluru 560034", text(asha, R.id.atvCurrentAddress));

        // Same service for the second member; login() passes through the two-factor screen without
        // the test seeing it.
        Activity ravi = login(R.string.lbl_viewprofile, RAVI, "Ravi@5678");
        waitFor(() -> text(ravi, R.id.atvName).length() > 0);
        assertEquals("Ravi Kumar", text(ravi, R.id.atvName));
        assertEquals("Diploma", text(ravi, R.id.atvQualification));
    }

    @Test
    public void eachMemberSeesOwnServiceHistoryAndSavesItsPdf() throws Exception {
        // The same login with the service-history choice stored, which leads to the history list
        // screen.
        Activity asha = login(R.string.lbl_service_history, ASHA, "Asha@2024");
        assertTrue(asha instanceof ServiceHistoryDetailsActivity);
        RecyclerView list = asha.findViewById(R.id.rvServiceHistoryList);
        // RecyclerView rows exist as children only after the looper runs layout, so the count is
        // polled rather than read once.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("SUNRISE TEXTILES PVT LTD", text(list.getChildAt(0), R.id.tvServiceEstablishment));
        assertEquals("31/03/2019", text(list.getChildAt(0), R.id.tvServiceDateOfExit));
        assertEquals("KNBNG00543210000067890", text(list.getChildAt(1), R.id.tvServiceMemberId));
        // Saving runs asynchronously; savedPdf waits for the dialog that names the written file.
        asha.findViewById(R.id.civDwnldService).performClick();
        String pdf = savedPdf("/ServiceHistory/" + ASHA + "_");
        // Both the uppercase name and one row's member ID next to its establishment must appear in
        // the first page's extracted text. The PDF text is passed as the assertion message, so a
        // failure shows it.
        assertTrue(pdf, pdf.contains("ASHA VERMA") && pdf.contains("KNBNG00543210000067890 BLUEWAVE"));
        // The positive button of the "open PDF" dialog hands the saved file to a viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The application's queue of started Intents; in Robolectric it records starts from every
        // context, so the viewer Intent shows up here too.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is offered as a content URI, not as a raw file path.
        assertEquals("content", open.getData().getScheme());

        Activity ravi = login(R.string.lbl_service_history, RAVI, "Ravi@5678");
        RecyclerView raviList = ravi.findViewById(R.id.rvServiceHistoryList);
        waitFor(() -> raviList.getChildCount() == 1);
        assertEquals("DECCAN AUTO COMPONENTS LTD", text(raviList.getChildAt(0), R.id.tvServiceEstablishment));
    }

    @Test
    public void eachMemberSeesOwnUanCardAndSavesIt() throws Exception {
        // Each entry holds the UAN, the password and the uppercase name expected on the card.
        for (String[] member : new String[][]{{ASHA, "Asha@2024", "ASHA VERMA"}, {RAVI, "Ravi@5678", "RAVI KUMAR"}}) {
            Activity card = login(R.string.lbl_download_uan, member[0], member[1]);
            assertTrue(card instanceof DownloadUANCardActivity);
            // The download button is pressed only once this screen's own loading dialog is gone,
            // so it acts on loaded card data.
            waitFor(() -> !loading(card));
            card.findViewById(R.id.ctvDwnldUANCard).performClick();
            String pdf = savedPdf("/UANCards/" + member[0] + "_");
            assertTrue(pdf, pdf.contains(member[0]) && pdf.contains(member[2]));
        }
    }

    /**
     * Covers three failures in order: a blank UAN on the form, a wrong captcha answer, and a wrong
     * portal password.
     */
    @Test
    public void emptyUanWrongCaptchaAndWrongPasswordShowTheirMessages() throws Exception {
        // A blank UAN fails the form's own check, so the error is set at once and no screen is
        // started.
        Activity form = form(R.string.lbl_viewprofile, "", "Asha@2024");
        assertEquals(app.getString(R.string.enter_your_uan), ((TextInputLayout) form.findViewById(R.id.tilViewProfileUAN)).getError().toString());
        // getNextStartedActivity removes what it returns, so null here means the submit started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        submitCaptcha(captcha(ASHA, "Asha@2024"), "WRONG1");
        // The dialog text holds the title and the message joined by a newline.
        waitFor(() -> Screens.dialogText().contains(app.getString(R.string.incorrect_captcha) + "\n" + app.getString(R.string.invalid_captcha_message)));

        // The captcha is right but the password is wrong, so the portal refuses and the app
        // returns to the login form with a message dialog.
        submitCaptcha(captcha(ASHA, "Asha@2025"), server.latestCaptcha());
        assertTrue(next() instanceof ViewProfileActivity);
        assertTrue(Screens.dialogText().contains(app.getString(R.string.invalid_uan_or_password)));
    }

    @Test
    public void wrongOtpShowsItsMessage() throws Exception {
        submitCaptcha(captcha(RAVI, "Ravi@5678"), server.latestCaptcha());
        Activity twoFactor = next();
        assertTrue(twoFactor instanceof ViewProfileTwoFactorAuthActivity);
        // Picks an OTP sure to differ from the issued one: "654321" if the server sent "123456",
        // otherwise "123456".
        submitTwoFactor(twoFactor, server.latestOtp().equals("123456") ? "654321" : "123456");
        waitFor(() -> Screens.dialogText().contains(app.getString(R.string.incorrect_otp) + "\n" + app.getString(R.string.invalid_otp_message)));
    }

    /** The tile's stored choice, then the login form filled in and submitted. */
    Activity form(int service, String uan, String password) {
        // Written before the form starts, so the screens that read this key see the chosen
        // service. apply() updates the in-memory preferences at once, even though the disk write
        // happens later.
        app.getSharedPreferences("EPFOBalSharedPrefs", 0).edit().putString("Press_UAN_Profile_service", app.getString(service)).apply();
        // Started with no Intent, as when the tile opens it.
        Activity form = Screens.start(ViewProfileActivity.class, null);
        ((TextView) form.findViewById(R.id.etViewProfileUAN)).setText(uan);
        ((TextView) form.findViewById(R.id.etViewProfilePassword)).setText(password);
        // Returns the form even when its checks stop the submit, so callers can read its errors.
        form.findViewById(R.id.ctvViewProfileSubmit).performClick();
        return form;
    }

    /** The captcha screen once its image has loaded. */
    Activity captcha(String uan, String password) throws Exception {
        // Always uses the view-profile service; the captcha failures don't depend on which service
        // was chosen.
        form(R.string.lbl_viewprofile, uan, password);
        Activity captcha = next();
        // latestCaptcha() reflects this screen only after its image has loaded.
        waitForImage(captcha, R.id.ivCaptchaImage);
        return captcha;
    }

    /** The whole login: form, captcha, the two-factor step when the portal asks for it; the result's screen. */
    Activity login(int service, String uan, String password) throws Exception {
        form(service, uan, password);
        Activity captcha = next();
        waitForImage(captcha, R.id.ivCaptchaImage);
        submitCaptcha(captcha, server.latestCaptcha());
        Activity screen = next();
        // The two-factor screen appears only for members the portal asks it for; otherwise the
        // screen after the captcha is already the result.
        if (screen instanceof ViewProfileTwoFactorAuthActivity) {
            submitTwoFactor(screen, server.latestOtp());
            screen = next();
        }
        return screen;
    }

    static void submitCaptcha(Activity captcha, String answer) {
        ((TextView) captcha.findViewById(R.id.etResetPasswordCaptcha)).setText(answer);
        captcha.findViewById(R.id.ctvCaptchaNext).performClick();
    }

    /** The member reads the two-factor captcha image and the OTP "SMS", and submits them. */
    void submitTwoFactor(Activity twoFactor, String otp) throws Exception {
        // Waits for this screen's own captcha image, so latestCaptcha() returns its captcha and
        // not the one answered on the previous screen.
        waitForImage(twoFactor, R.id.ivAuthCaptchaImage);
        ((TextView) twoFactor.findViewById(R.id.etAuthCaptcha)).setText(server.latestCaptcha());
        ((TextView) twoFactor.findViewById(R.id.etAuthOTP)).setText(otp);
        twoFactor.findViewById(R.id.ctvAuthCaptchaNext).performClick();
    }

    /** After the save: the "Open PDF" dialog names the file; its text, as a PDF reader extracts it. */
    String savedPdf(String folderAndPrefix) throws Exception {
        // The save dialog's text names the file; ".pdf" shows the save has finished.
        waitFor(() -> Screens.dialogText().contains(".pdf"));
        String message = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message);
        // The path starts at the first slash. For example, "Saved at
        // /x/Download/App/UANCards/1_a.pdf" gives "/x/Download/App/UANCards/1_a.pdf".
        String path = message.substring(message.indexOf('/'));
        assertTrue(path, path.contains("/Download/" + app.getString(R.string.app_name) + folderAndPrefix));
        // Only the first page is read, which is where the member's details are expected.
        return PdfTextExtractor.getTextFromPage(new PdfReader(path), 1);
    }

    static String text(Activity activity, int id) {
        // Searches the whole window's view tree, not just the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A loading dialog of that screen is up. */
    static boolean loading(Activity activity) {
        // A dialog counts only if it is showing, has the progress-message view and belongs to this
        // activity, so loaders left over from earlier screens are ignored.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tvProgressMessage) != null
                && owner(d.getContext()) == activity);
    }

    static Context owner(Context context) {
        // Unwraps context wrappers such as themed contexts until it reaches the Activity. The
        // Activity check is needed because an Activity is itself a ContextWrapper; a chain with no
        // Activity ends at its innermost context.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    static void waitForImage(Activity activity, int id) throws Exception {
        ImageView image = activity.findViewById(id);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
    }

    /** The next screen started; on the way the member takes the "view ad & download" popup when it shows. */
    Activity next() throws Exception {
        // A one-slot array, so the lambda can hand the Intent out.
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            Dialog popup = ShadowDialog.getLatestDialog();
            // When the popup shows, the member taps its "view ad" button, then 6 s of main-looper
            // time pass so the delayed steps after the tap run.
            if (popup != null && popup.isShowing() && popup.findViewById(R.id.btnPassbookDetailsBannerAdsView) != null) {
                popup.findViewById(R.id.btnPassbookDetailsBannerAdsView).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            }
            // Polls the application's queue, which sees starts from any screen.
            return (intent[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        // asSubclass fails fast if the named class is not an Activity.
        return Screens.start(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0]);
    }

    /** Screens.waitUntil, with the clock moving on, so that lists lay out their rows. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Each poll first idles the main looper by 20 ms, so posted tasks and layout run before
        // the condition is checked.
        Screens.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }
}
