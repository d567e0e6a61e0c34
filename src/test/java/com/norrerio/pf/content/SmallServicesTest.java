/*
 * Calls five helpers directly on one plain AppCompatActivity, just as their callers would, with
 * the shared StandIn server set up first: the dynamic dialog, the loan survey, in-app review,
 * feedback and contact sync. The constructor starts the activity, opens the EPFOBalSharedPrefs
 * file and turns the feedback-dialog flag on before each test. One dynamic-dialog test clears that
 * flag to show that nothing appears. Results are read from dialog text, toasts, preferences and
 * callback values, and each is polled with waitUntil.
 */
package com.norrerio.pf.content;

import static com.norrerio.pf.Screens.dialogText;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.ReferFactoHRActivity;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.norrerio.pf.api.ContactSyncApi;
import com.norrerio.pf.api.DynamicDialogApi;
import com.norrerio.pf.api.FeedbackApi;
import com.norrerio.pf.models.ContactSyncRequestModel;
import com.norrerio.pf.models.FeedbackModel;

import java.lang.reflect.Field;
import java.util.List;

import app.util.InAppReviewHelper;
import app.util.LoanSurveyDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.StandIn;

/** The server-driven dialog, the loan survey, in-app review, feedback and contact sync, each called as its caller would, over a plain screen. */
@RunWith(RobolectricTestRunner.class)
public class SmallServicesTest {
    final StandIn server = StandIn.shared();
    /**
     * A new plain activity for each test instance, used only as the context the helpers show
     * dialogs and start screens from.
     */
    final AppCompatActivity screen;
    final SharedPreferences prefs;

    public SmallServicesTest() throws Exception {
        screen = Screens.start(AppCompatActivity.class, null);
        // Same preferences file that the loan survey test reads Prefs_loanSurvey from.
        prefs = screen.getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE);
        // apply() writes in the background, but the in-memory value can be read at once, so the
        // helpers see the flag as true as soon as a test begins.
        prefs.edit().putBoolean("Prefs_IsFeedbackDialogDisplay", true).apply();
    }

    @Test
    public void dynamicDialogOpensTheScreenItNames() throws Exception {
        // The screen name chooses which dialog is shown. For ClaimStatus, the dialog's title and
        // message appear joined by a newline.
        DynamicDialogApi.showDynamicDialog(screen, "ClaimStatus");
        waitUntil(() -> dialogText().contains("Tell your HR about us\nYour colleagues can check their claims here too."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must start the referral screen and pass the screen name on as its
        // source extra.
        assertEquals("ClaimStatus", Screens.follow(screen, ReferFactoHRActivity.class).getIntent().getStringExtra("source"));
    }

    @Test
    public void noDynamicDialogWithoutTheSettingOrForAnotherScreen() throws Exception {
        DynamicDialogApi.showDynamicDialog(screen, "Passbook");
        // Waits until the latest dialog is no longer showing, so no dialog stays up for the
        // Passbook name.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        prefs.edit().putBoolean("Prefs_IsFeedbackDialogDisplay", false).apply();
        // The latest dialog is kept so the check after the call can prove that no new dialog
        // object was created.
        Dialog before = ShadowDialog.getLatestDialog();
        DynamicDialogApi.showDynamicDialog(screen, "ClaimStatus");
        // With the flag off, the same ClaimStatus call that showed a dialog before must leave the
        // latest dialog unchanged.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loanSurveyIsAnsweredOnce() throws Exception {
        LoanSurveyDialog.fetchLoanSurvey(screen, "LoanEligibility");
        // The dialog text starts with the title, the message and the first option, each separated
        // by a newline.
        waitUntil(() -> dialogText().startsWith("Are you planning a loan?\nTell us, and we will show you what you can borrow.\nI need a loan now\n"));
        AlertDialog survey = (AlertDialog) ShadowDialog.getLatestDialog();
        // Submitting with no option checked must stop at a toast and leave the survey open.
        survey.findViewById(R.id.btnLoanSurveySubmit).performClick();
        assertEquals(screen.getString(R.string.please_select_your_feedback), ShadowToast.getTextOfLatestToast());
        RadioGroup options = survey.findViewById(R.id.rbgLoanSurveyFeedback);
        ((RadioButton) options.getChildAt(3)).setChecked(true);
        survey.findViewById(R.id.btnLoanSurveySubmit).performClick();
        assertEquals(screen.getString(R.string.please_enter_your_feedback), ((TextInputLayout) survey.findViewById(R.id.tilLoanSurveyFeedback)).getError());
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        survey.findViewById(R.id.btnLoanSurveySubmit).performClick();
        waitUntil(() -> dialogText().contains("We will remind you of the loan calculators."));
        assertEquals("Thank you for your answer.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("Prefs_loanSurvey", false));
    }

    @Test
    public void inAppReviewReportsItsResult() throws Exception {
        // Play's own fake in place of the Play Store, which Robolectric lacks
        InAppReviewHelper helper = new InAppReviewHelper(screen);
        // The private field is looked up by its exact name, so renaming it in InAppReviewHelper
        // makes getDeclaredField throw NoSuchFieldException.
        Field manager = InAppReviewHelper.class.getDeclaredField("reviewManager");
        manager.setAccessible(true);
        // This must happen before requestReview, which would otherwise use the manager the
        // constructor set.
        manager.set(helper, new FakeReviewManager(screen));
        // A one-item array lets the lambda write the result. The value -1 marks that no result has
        // come in yet.
        int[] result = {-1};
        helper.requestReview(screen, code -> result[0] = code);
        waitUntil(() -> result[0] != -1);
        // With the injected manager, the helper must report code 1.
        assertEquals(1, result[0]);
    }

    @Test
    public void feedbackIsSentOrItsMistakeShown() throws Exception {
        FeedbackModel feedback = new FeedbackModel();
        feedback.setRating(4);
        // A model with a rating but no message must raise a dialog asking the user to rate the app
        // and say what they think, instead of sending.
        FeedbackApi.sendFeedback(screen, feedback);
        waitUntil(() -> dialogText().contains("Please rate the app and tell us what you think."));
        // The same model is sent again with a message added, and this time the result is a
        // thank-you toast.
        feedback.setMessage("Quick and clear.");
        FeedbackApi.sendFeedback(screen, feedback);
        waitUntil(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactsAreSynced() throws Exception {
        ContactSyncRequestModel request = new ContactSyncRequestModel();
        request.setProfileId("P1001");
        request.setContacts(List.of(new ContactSyncRequestModel.Contact("Ravi Kumar", "9123456780"),
                new ContactSyncRequestModel.Contact("Meena Iyer", "9988776655")));
        // A one-item holder written from the callback, with null meaning no answer yet.
        String[] answer = {null};
        ContactSyncApi.syncContacts(screen, request, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                answer[0] = response.body();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failure is stored as text too, so the assertion below shows the error instead
                // of the poll timing out.
                answer[0] = t.toString();
            }
        });
        waitUntil(() -> answer[0] != null);
        // The reply counts the two contacts sent in the request.
        assertEquals("2 contacts synced.", answer[0]);
    }
}
