/*
 * Runs the Search tab against a MockWebServer whose dispatcher answers from a path-to-response map
 * and returns 404 for anything else. setUp points every SearchSource site's static URL fields at
 * server paths under its shortName, for example /S1/{q}/ and /S1/{q}/page/{p}/. tearDown restores
 * the saved values and the AppConfig settings. Each test registers its pages with serve() first,
 * then starts the screen and searches, waiting on the loading bar because fetches run off the main
 * thread. s1Page and s2Page build HTML in the two markups the sources read.
 */
package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.SearchSource;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The Search tab job: both sources served by a local server, paging on scroll, the source
 * button, and the messages for an empty query, a failing server, no rows and a bypassed keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Keyed by the request path, for example "/S1/love/". Pages registered later replace earlier
     * ones on the same path.
     */
    private final Map<String, MockResponse> pages = new HashMap<>();
    /**
     * Original URL fields per source object, written back in tearDown.
     */
    private final Map<SearchSource, String[]> saved = new HashMap<>();
    /**
     * Read when the test instance is built, before any test changes the static value.
     */
    private final int maxRetryCount = AppConfig.maxRetryCount;
    private View root;
    private RecyclerView list;
    /**
     * Kept as a controller so a test can drive the lifecycle, for example destroying the screen
     * mid-search.
     */
    private ActivityController<MainMainMainActivity> screen;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse page = pages.get(request.getPath());
                return page != null ? page : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // A trailing slash is trimmed, so appending "/S1/..." gives one slash.
        String base = server.url("").toString().replaceAll("/$", "");
        for (SearchSource.Site site : SearchSource.Site.values()) {
            SearchSource s = site.getSearchSource();
            saved.put(s, new String[]{s.baseUrl, s.searchUrlTemplate, s.searchUrlWithPageTemplate});
            String path = base + "/" + s.shortName;
            s.baseUrl = base;
            s.searchUrlTemplate = path + "/{q}/";
            s.searchUrlWithPageTemplate = path + "/{q}/page/{p}/";
        }
        // No keyword is bypassed unless a test sets one.
        AppConfig.bypassKeywords = new String[0];
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        for (Map.Entry<SearchSource, String[]> e : saved.entrySet()) {
            e.getKey().baseUrl = e.getValue()[0];
            e.getKey().searchUrlTemplate = e.getValue()[1];
            e.getKey().searchUrlWithPageTemplate = e.getValue()[2];
        }
        AppConfig.maxRetryCount = maxRetryCount;
        AppConfig.bypassKeywords = new String[0];
    }

    @Test
    public void s1SearchShowsRowsAndFollowsNextLinkOnScrollUntilNone() throws Exception {
        // Page 2 answers after 300 ms, so its request is seen before its rows arrive.
        serve("/S1/love/", s1Page(0, 12, "/S1/love/page/2/"));
        serve("/S1/love/page/2/", s1Page(12, 3, null).setBodyDelay(300, TimeUnit.MILLISECONDS));
        startAndSearch("love");

        waitForRows(12);
        assertEquals("/S1/love/", server.takeRequest().getPath());
        // S1 rows carry only a title; artist and duration stay empty.
        assertRow(0, "Song 0", "", "");

        // Scrolling to the end of the rows asks for the next page.
        list.scrollBy(0, 10000);
        TestSupport.idle();
        assertEquals("/S1/love/page/2/", server.takeRequest().getPath());
        // The new rows join the list on the main thread, where the view hears of them.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // The main looper has work queued but has not run it, so the adapter still counts 12.
        assertEquals(12, list.getAdapter().getItemCount());
        waitForRows(15);
        // The second page has no next link: scrolling to its end asks for nothing.
        assertScrollLoadsNothing();
        assertRow(14, "Song 14", "", "");
    }

    @Test
    public void sourceButtonSwitchesToS2AndRerunsQueryPagingByPagerCount() throws Exception {
        // S1 gives two rows and no next link. Every S2 page says "Page 1 of 2".
        serve("/S1/love/", s1Page(0, 2, null));
        serve("/S2/love/", s2Page(0, 12));
        serve("/S2/love/page/2/", s2Page(12, 2));
        startAndSearch("love");
        waitForRows(2);

        TextView sourceButton = root.findViewById(R.id.btnOpenSelectSourcePopup);
        // The button switches to S2 and runs the current query again.
        sourceButton.performClick();
        assertEquals("S2", sourceButton.getText().toString());
        waitForRows(12);
        assertRow(0, "Title 0", "Artist 0", "3:00");

        // The pager says 2 pages: the second is fetched on scroll, then paging stops.
        list.scrollBy(0, 10000);
        waitForRows(14);
        assertScrollLoadsNothing();
        // The requests so far were /S1/love/ and /S2/love/; the third is page 2.
        server.takeRequest();
        server.takeRequest();
        assertEquals("/S2/love/page/2/", server.takeRequest().getPath());

        // A second click switches back to S1 and searches again.
        sourceButton.performClick();
        assertEquals("S1", sourceButton.getText().toString());
        waitForRows(2);
    }

    @Test
    public void messagesForEmptyQueryFailingServerNoRowsAndBypassedKeyword() throws Exception {
        serve("/S1/love/", s1Page(0, 12, null));
        startAndSearch("love");
        waitForRows(12);
        // An empty query empties the rows shown too: a scroll right after finds none to bind.
        ((EditText) root.findViewById(R.id.editTextQ)).setText("");
        root.findViewById(R.id.btnSearch).performClick();
        list.scrollBy(0, 10000);
        // No rows are bound after the scroll: the empty query cleared them.
        assertEquals(0, list.getChildCount());
        assertEquals("Please enter a search text", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();

        // The keyboard's search action searches too; a page without rows shows the empty message.
        serve("/S1/nothing/", new MockResponse().setBody("<html><body></body></html>"));
        EditText query = root.findViewById(R.id.editTextQ);
        query.setText("nothing");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForSearch();
        assertEquals(View.VISIBLE, root.findViewById(R.id.txtViewEmptyMessage).getVisibility());
        // Two requests so far: love, then nothing.
        assertEquals(2, server.getRequestCount());

        // With one try, the broken search sends a single request, taking the count from 2 to 3.
        AppConfig.maxRetryCount = 1;
        serve("/S1/broken/", new MockResponse().setResponseCode(500));
        search("broken");
        assertEquals("The server is not responding. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getRequestCount());

        ShadowToast.reset();
        // "Secret" matches "my secret song" despite the case, so no request is sent and no toast
        // appears.
        AppConfig.bypassKeywords = new String[]{"Secret"};
        search("my secret song");
        assertEquals(3, server.getRequestCount());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheScreenDuringAFailingSearchShowsNothing() {
        AppConfig.maxRetryCount = 1;
        serve("/S1/broken/", new MockResponse().setResponseCode(500));
        // An empty query only shows the empty-query toast, so no request is sent before the screen
        // is found.
        startAndSearch("");
        ((EditText) root.findViewById(R.id.editTextQ)).setText("broken");
        root.findViewById(R.id.btnSearch).performClick();
        // The screen is destroyed while the failing request is still under way.
        screen.pause().stop().destroy();
        // Clears the empty-query toast, so only a toast shown after the destroy would count.
        ShadowToast.reset();
        waitForSearch();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private void serve(String path, MockResponse response) {
        pages.put(path, response);
    }

    private MockResponse s1Page(int from, int count, String next) {
        // S1 markup: media divs inside list-container, with the second link of each row as the
        // title.
        StringBuilder html = new StringBuilder("<html><body><div class='list-container'>");
        for (int i = from; i < from + count; i++) {
            html.append("<div class='media'><a href='/t'><img src='t.jpg'></a><a href='/watch.php?v=")
                    .append(i).append("'>Song ").append(i).append("</a></div>");
        }
        // The next item is always present but holds a link only when next isn't null. For example,
        // s1Page(12, 3, null) gives Song 12 to Song 14 with no link.
        html.append("</div><ul class='pager'><li class='next'>");
        if (next != null) {
            html.append("<a href='").append(next).append("'>Next</a>");
        }
        return new MockResponse().setBody(html.append("</li></ul></body></html>").toString());
    }

    private MockResponse s2Page(int from, int count) {
        StringBuilder html = new StringBuilder("<html><body><ul class='mp3list'>");
        for (int i = from; i < from + count; i++) {
            // Each S2 row has an artist link, a title link and a 3:00 duration span.
            html.append("<li class='cplayer-sound-item'><h4><a href='/artist/").append(i).append("'>Artist ").append(i)
                    .append("</a> - <a href='/song/").append(i).append("'>Title ").append(i)
                    .append("</a></h4><span class='cplayer-data-sound-time'>3:00</span></li>");
        }
        // The pager always reads "Page 1 of 2", so paging stops after page 2.
        html.append("</ul><div class='listalka'><span class='listalka-page'>Page 1 of <i>2</i></span></div>");
        return new MockResponse().setBody(html.append("</body></html>").toString());
    }

    private void startAndSearch(String text) {
        // mainScreen(true) returns the controller with the draw-over permission granted.
        screen = TestSupport.mainScreen(true);
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicSearchFragment) {
                root = f.getView();
            }
        }
        list = root.findViewById(R.id.recyclerViewSearchResult);
        search(text);
    }

    private void search(String text) {
        ((EditText) root.findViewById(R.id.editTextQ)).setText(text);
        root.findViewById(R.id.btnSearch).performClick();
        TestSupport.idle();
        // An empty query starts no fetch, so there is nothing to wait for.
        if (!text.isEmpty()) {
            waitForSearch();
        }
    }

    /** Rows count once the task has handed them to the list, which hides the loading bar. */
    private void waitForRows(int count) {
        TestSupport.waitUntil(() -> root.findViewById(R.id.linearLayoutLoadingContainer).getVisibility() == View.GONE
                && list.getAdapter().getItemCount() == count);
    }

    private void waitForSearch() {
        TestSupport.waitUntil(() -> root.findViewById(R.id.linearLayoutLoadingContainer).getVisibility() == View.GONE);
    }

    /** A fetch shows the loading bar at once, before its request leaves. */
    private void assertScrollLoadsNothing() {
        list.scrollBy(0, 10000);
        assertEquals(View.GONE, root.findViewById(R.id.linearLayoutLoadingContainer).getVisibility());
        // ButterKnife drops every click until the main looper has run once after the last one.
        TestSupport.idle();
    }

    private void assertRow(int position, String title, String artist, String duration) {
        TestSupport.idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.txtViewMusicName)).getText().toString());
        assertEquals(artist, ((TextView) row.findViewById(R.id.txtViewArtistFullName)).getText().toString());
        assertEquals(duration, ((TextView) row.findViewById(R.id.txtViewDuration)).getText().toString());
    }
}
