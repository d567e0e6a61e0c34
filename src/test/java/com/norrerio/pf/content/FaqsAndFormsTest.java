/*
 * Drives FaqsAndFormsActivity: the FAQ list with its toolbar search, then the forms tree. In the
 * tree, folder rows open or are refused, a back row returns, and a file row starts a
 * DownloadManager request. The lists fill after network answers, so rows waits for the adapter to
 * hold the expected count before laying the list out and reading its text. search expands the
 * toolbar item and submits the query, as a user tapping search and pressing enter would.
 */
package com.norrerio.pf.content;

import static com.norrerio.pf.Screens.shown;
import static com.norrerio.pf.Screens.texts;
import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.FaqsAndFormsActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import standin.StandIn;

/** FAQs with search, and the forms tree: folders open (shared ones only), a file downloads. */
@RunWith(RobolectricTestRunner.class)
public class FaqsAndFormsTest {
    final StandIn server = StandIn.shared();

    public FaqsAndFormsTest() throws Exception {
    }

    /** Waits until the list shows the given number of rows, and answers what they say. */
    static String rows(RecyclerView list, int count) throws Exception {
        // Counts the adapter's items, not the views, so rows that arrive after layout are still
        // waited for; shown then lays them out to read them.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return shown(list);
    }

    /** Types into the toolbar's search, as the user does. */
    static void search(FaqsAndFormsActivity screen, int item, String text) {
        MenuItem search = ((Toolbar) screen.findViewById(R.id.incomeTaxCalculateToolbar)).getMenu().findItem(item);
        // Expanded first, as a tap on the icon would, before the query is set; setQuery with true
        // also submits it.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(text, true);
    }

    @Test
    public void faqsAndTheirSearch() throws Exception {
        FaqsAndFormsActivity screen = Screens.start(FaqsAndFormsActivity.class, null);
        RecyclerView faqs = screen.findViewById(R.id.recFaqList);
        String shown = rows(faqs, 3);
        assertTrue(shown, shown.startsWith("How do I check my PF balance?\nOpen the passbook"));
        assertTrue(shown, shown.contains("When can I withdraw my PF?\nIn full after two months"));
        // The search ignores case: upper-case WITHDRAW still finds the one matching FAQ.
        search(screen, R.id.searchFAQ, "WITHDRAW");
        assertEquals("When can I withdraw my PF?", rows(faqs, 1).split("\n")[0]);
    }

    @Test
    public void formsFolderOpensAndAFileDownloads() throws Exception {
        FaqsAndFormsActivity screen = Screens.start(FaqsAndFormsActivity.class, null);
        screen.findViewById(R.id.atvForms).performClick();
        RecyclerView forms = screen.findViewById(R.id.recDownloads);
        // The top level shows the two folders and nothing else.
        assertEquals("Claim forms\nEmployer forms\n", rows(forms, 2));
        // a folder that is not shared stays shut
        forms.getChildAt(1).performClick();
        // The refusal shows as text inside the downloads area, not in a dialog.
        waitUntil(() -> texts(screen.findViewById(R.id.clDownloads)).contains(screen.getString(R.string.not_authorised)));
        forms.getChildAt(0).performClick();
        // Inside a folder, the first row leads back and the folder's files follow it.
        assertEquals("Back to Claim forms\nForm 19\nForm 31\n", rows(forms, 3));
        search(screen, R.id.searchForms, "31");
        // The search filters the files but keeps the back row.
        assertEquals("Back to Claim forms\nForm 31\n", rows(forms, 2));
        forms.getChildAt(1).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request added last is the one for the file just clicked.
        Uri file = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri();
        assertEquals("https://files.example/factob/DownloadPlugmeFile?Token=abc&CompanyCode=PFApp&NodeId=12", file.toString());
        // Fetching the URL checks that the file is really served there.
        try (InputStream in = new URL(file.toString()).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("(Form 31: advance from the provident fund)"));
        }
        // Row 0 is the back row, which returns to the two folders.
        forms.getChildAt(0).performClick();
        assertEquals("Claim forms\nEmployer forms\n", rows(forms, 2));
    }
}
