/*
 * Walks an insurance purchase from the product list through a product's plans and the member form
 * to the payment page, then to the paid or failed screen and the order list. buy plays the web
 * view's part by hand. It fetches the payment page, posts its form itself, and hands the redirect
 * target to the screen's WebViewClient. It then passes the payment screen's result back to the
 * form, which starts the result screen. Static fields of the app's activities (products, planId,
 * totalAmount) carry state between screens and between tests, so tests set or clear them before
 * starting.
 */
package com.norrerio.pf.content;

import static com.norrerio.pf.Screens.dialogText;
import static com.norrerio.pf.Screens.shown;
import static com.norrerio.pf.Screens.texts;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.EPFOInsuranceOrderListActivity;
import com.norrerio.pf.activities.EPFOMainActivity;
import com.norrerio.pf.activities.EPFOInsuranceTermsAndConditionActivity;
import com.norrerio.pf.activities.EPFOInsurancePaymentWebViewActivity;
import com.norrerio.pf.activities.EPFO_InsuranceActivity;
import com.norrerio.pf.activities.EPFO_InsuranceMemberDetailsActivity;
import com.norrerio.pf.activities.EPFO_InsurancePaymentDoneActivity;
import com.norrerio.pf.activities.EPFO_InsurancePaymentFailActivity;
import com.norrerio.pf.activities.EPFO_InsurancePlanActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIn;

/** Insurance: products, a product's plans, the member's form, the payment page, and the orders it leaves. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
    final StandIn server = StandIn.shared();

    public InsuranceTest() throws Exception {
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** What the payment page's form sends for "Pay" or "Cancel"; the page it then goes to. */
    static String payOrCancel(String paymentUrl, boolean pay) throws Exception {
        try (InputStream page = new URL(paymentUrl).openStream()) {
            // Makes sure the page really offers the pay button before acting as if it had been
            // pressed.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<button name=\"result\" value=\"pay\">"));
        }
        // Posts to /payment on the page's own host, sending the page's query string plus
        // result=pay or result=cancel. Redirects aren't followed, so that the Location header can
        // be read.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(paymentUrl), "/payment").openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write((paymentUrl.substring(paymentUrl.indexOf('?') + 1) + "&result=" + (pay ? "pay" : "cancel")).getBytes(StandardCharsets.UTF_8));
        }
        // A submitted form is answered with 302; its Location is the page the web view would go to
        // next.
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** Buys the first plan of the product through the form and the payment page; the screen the result opens. */
    static android.app.Activity buy(int product, boolean pay) throws Exception {
        EPFO_InsuranceActivity products = Screens.start(EPFO_InsuranceActivity.class, null);
        RecyclerView productList = products.findViewById(R.id.product_listView);
        // Lays the rows out so that getChildAt can reach them.
        shown(productList);
        productList.getChildAt(product).performClick();
        EPFO_InsurancePlanActivity plan = Screens.follow(products, EPFO_InsurancePlanActivity.class);
        RecyclerView plans = plan.findViewById(R.id.plan_listView);
        // Plans come from the network; the plan list's adapter and the card image together mark
        // the plan screen as loaded.
        waitUntil(() -> plans.getAdapter() != null && ((android.widget.ImageView) plan.findViewById(R.id.planCardImage)).getDrawable() != null);
        shown(plans);
        plan.findViewById(R.id.buyNowPlanButton).performClick();
        EPFO_InsuranceMemberDetailsActivity form = Screens.follow(plan, EPFO_InsuranceMemberDetailsActivity.class);
        type(form, R.id.etDOBInsu, "12/05/1988");
        // An incomplete address is tried first, so that the form's email error can be checked
        // before the valid one is sent.
        type(form, R.id.etEmailInsu, "asha.verma@");
        type(form, R.id.etPicodeInsu, "411001");
        form.findViewById(R.id.btnContinueToPay).performClick();
        assertEquals(form.getString(R.string.enter_valid_email_address_insu), ((TextInputLayout) form.findViewById(R.id.txtInputEmialInsu)).getError());
        type(form, R.id.etEmailInsu, "asha.verma@example.com");
        form.findViewById(R.id.btnContinueToPay).performClick();
        // Peeked before follow takes it, because receiveResult needs the request intent it
        // answers.
        waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent toPayment = shadowOf(form).peekNextStartedActivity();
        EPFOInsurancePaymentWebViewActivity payment = Screens.follow(form, EPFOInsurancePaymentWebViewActivity.class);
        ShadowWebView page = shadowOf((WebView) payment.findViewById(R.id.paymentWebView));
        // the web view would load the page, and finish loading the one the form returns to
        page.getWebViewClient().onPageFinished(payment.findViewById(R.id.paymentWebView), payOrCancel(page.getLastLoadedUrl(), pay));
        assertTrue(payment.isFinishing());
        // Robolectric doesn't deliver a finished activity's result by itself; receiveResult hands
        // it to the form.
        shadowOf(form).receiveResult(toPayment, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        Class<? extends android.app.Activity> result = pay ? EPFO_InsurancePaymentDoneActivity.class : EPFO_InsurancePaymentFailActivity.class;
        return Screens.follow(form, result);
    }

    @Test
    public void noProductsSaysSoAndCloses() {
        // An empty, non-null list makes the screen show its no-products dialog as soon as it
        // starts.
        EPFO_InsuranceActivity.products = new ArrayList<>();
        EPFO_InsuranceActivity screen = Screens.start(EPFO_InsuranceActivity.class, null);
        assertTrue(dialogText(), dialogText().contains("No product available."));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void planShowsItsBenefitsTermsAndDocuments() throws Exception {
        // Needed so that the document this test downloads is saved where the app's FileProvider
        // can share it.
        Screens.deviceStorage();
        EPFO_InsurancePlanActivity plan = Screens.start(EPFO_InsurancePlanActivity.class, new Intent().putExtra("productId", "HEALTH"));
        RecyclerView plans = plan.findViewById(R.id.plan_listView);
        waitUntil(() -> plans.getAdapter() != null && ((android.widget.ImageView) plan.findViewById(R.id.planCardImage)).getDrawable() != null);
        String shown = texts(plan.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Cashless at 5000 hospitals\nNo medical test\nTax benefit under 80D\n"));
        assertTrue(shown, shown.contains("Room rent up to 1% of the sum insured a day\nDay care procedures covered\n"));
        assertTrue(shown(plans), shown(plans).startsWith("Sum insured ₹ 300,000\nPremium ₹ 5000.00, total ₹ 5950.00"));
        assertTrue(shown(plan.findViewById(R.id.listViewForFaq)), shown(plan.findViewById(R.id.listViewForFaq)).startsWith("Who is covered?\nYou, your spouse"));
        // Clicking the second plan stores its id and total in static fields of
        // EPFO_InsurancePlanActivity.
        plans.getChildAt(1).performClick();
        assertEquals("HEALTH-5L", EPFO_InsurancePlanActivity.planId);
        // A delta of 0 asks for the exact total.
        assertEquals(8900, EPFO_InsurancePlanActivity.totalAmount, 0);

        plan.findViewById(R.id.infoIcon_termssCondition).performClick();
        assertTrue(texts(Screens.follow(plan, EPFOInsuranceTermsAndConditionActivity.class).getWindow().getDecorView())
                .contains("Free look\nYou may cancel within 15 days for a full refund.\n"));
        ListView documents = plan.findViewById(R.id.insu_downloadListIem);
        assertEquals("Claim process", documents.getItemAtPosition(1));
        // Opens the second document, "Claim process"; the app saves it and starts a viewer on a
        // content URI from its own FileProvider.
        documents.performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(plan).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(plan).getNextStartedActivity();
        assertEquals("com.norrerio.pf.provider", viewer.getData().getAuthority());
        // The URI's last segment is the saved file's name under Downloads/PF Balance/Insurance, so
        // the bytes can be checked on disk.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PF Balance/Insurance/"
                + viewer.getData().getLastPathSegment());
        // ISO-8859-1 maps every byte to one char, so the binary document decodes without error and
        // its text can be searched.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).contains("(Family health cover: Claim process)"));
    }

    @Test
    public void twoProductsToAPaidAndAFailedOrder() throws Exception {
        // Writes the registration details the app reads from these preferences; the order line
        // shows this name.
        RuntimeEnvironment.getApplication().getSharedPreferences("EPFOBalSharedPrefs", Context.MODE_PRIVATE).edit()
                .putString("Prefs_reg_name", "Asha Verma").putString("Prefs_reg_mobile_no", "9876543210").putString("Prefs_user_reg_id", "P1001").apply();
        // the dashboard's start fills the product list
        EPFO_InsuranceActivity.products = null;
        Screens.start(EPFOMainActivity.class, null);
        waitUntil(() -> EPFO_InsuranceActivity.products != null);

        // Buys the first product's first plan and pays.
        android.app.Activity done = buy(0, true);
        done.findViewById(R.id.goToorderList).performClick();
        EPFOInsuranceOrderListActivity orders = Screens.follow(done, EPFOInsuranceOrderListActivity.class);
        RecyclerView list = orders.findViewById(R.id.order_recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        // The order id is ORD plus digits; .* leaves the rest of that line free.
        assertTrue(shown(list), shown(list).matches("Family health cover - Sum insured Rs 300,000\nOrder ORD\\d+ for Asha Verma, .*\n₹ 5950.0\nPaid\n"));

        android.app.Activity failed = buy(1, false);
        // Retry closes the failed screen.
        failed.findViewById(R.id.retryWhenFail).performClick();
        assertTrue(failed.isFinishing());
        // A fresh order list holds both orders: the failed one first and the paid one last.
        EPFOInsuranceOrderListActivity both = Screens.start(EPFOInsuranceOrderListActivity.class, null);
        RecyclerView bothList = both.findViewById(R.id.order_recyclerView);
        waitUntil(() -> bothList.getAdapter() != null && bothList.getAdapter().getItemCount() == 2);
        String shown = shown(bothList);
        assertTrue(shown, shown.startsWith("Personal accident cover - Sum insured Rs 1,000,000\n") && shown.contains("₹ 944.0\nPayment failed\n"));
        assertTrue(shown, shown.endsWith("Paid\n"));
    }
}
