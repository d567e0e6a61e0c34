/*
 * Drives the two news screens in Robolectric with the shared StandIn server set up first. One test
 * waits for the EPFO news web view to receive a load request and checks its URL. The other waits
 * until the news list holds two items, checks their text and order, and taps the second row to
 * check the link intent it starts. It then starts the news screen again to check what is there
 * before any wait.
 */
package com.norrerio.pf.content;

import static com.norrerio.pf.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrerio.pf.R;
import com.norrerio.pf.Screens;
import com.norrerio.pf.activities.EPFONewsActivity;
import com.norrerio.pf.activities.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIn;

/** The EPFO news page in the web view, and the news feed: stored news first, then the server's newer news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Set when each test instance is built, so StandIn.shared() has run before any screen in the
     * test starts.
     */
    final StandIn server = StandIn.shared();

    public NewsTest() throws Exception {
    }

    @Test
    public void epfoNewsPageLoadsWhenNoAdFills() throws Exception {
        EPFONewsActivity screen = Screens.start(EPFONewsActivity.class, null);
        ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.epfoNewsWevView));
        // Polls rather than reading at once, so the assertion sees the first URL the web view was
        // asked to load instead of the null it reports before then.
        waitUntil(() -> page.getLastLoadedUrl() != null);
        assertEquals("https://app.example/epfo-news/", page.getLastLoadedUrl());
    }

    @Test
    public void newsFromTheServerAreStoredAndATapOpensTheLink() throws Exception {
        NewsActivity screen = Screens.start(NewsActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recNews);
        // Checks the adapter before the count because the adapter may still be null, and
        // getItemCount() on null would throw instead of letting the poll retry.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        String shown = Screens.shown(list);
        // Screens.shown gives the list's text as one string, so each item's title must be followed
        // by a newline and its summary, and the item's date must appear as formatted text.
        assertTrue(shown, shown.contains("Claims now settle in three days\nAdvance claims") && shown.contains("01 Aug 2024"));
        // Checks order as well as content: the claims item must come above the interest item in
        // the shown text.
        assertTrue(shown, shown.indexOf("Claims now settle") < shown.indexOf("Interest of 8.25%"));
        // Child 1 is the second row on screen. Its click must start an ACTION_VIEW intent whose
        // data is that item's link, read back from the activity's shadow.
        list.getChildAt(1).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://app.example/epfo-news/?id=1", link.getDataString());

        // the next visit shows the stored news before any answer, and asks only for newer ones
        NewsActivity again = Screens.start(NewsActivity.class, null);
        // There is no waitUntil here: the count is read straight after start, so both items must
        // already be in the list.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recNews)).getAdapter().getItemCount());
    }
}
