/*
 * Plays tracks from the main screen's Downloaded and Search tabs and checks the play and pause
 * icons and the player service. Downloaded tracks are temporary files registered with
 * ShadowMediaPlayer as 1000 ms media, imported into the database, then loaded by a newly started
 * main screen. runService takes the service intents the app started and delivers them to one
 * MusicPlayerService controller kept in a field, as the system would deliver them to a running
 * service. The search test points two sources' URL fields at a MockWebServer and puts the saved
 * values back in a finally block.
 */
package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.item_models.SearchSource;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicDownloadedListFragment;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicSearchFragment;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.galrabex.beyranmscplyr.others.MusicPlayerService;
import com.galrabex.beyranmscplyr.others.WebUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The play job: a downloaded row plays its file with the list as playlist, a search result is
 * streamed from the file link on its page, and the playing row shows its pause icon.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobTest {
    /**
     * One folder per test, so rows imported by earlier tests do not appear.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents taken from the shadow's queue but not yet delivered; runService clears it after
     * delivering.
     */
    private final List<Intent> started = new ArrayList<>();
    /**
     * Built from the first delivered intent and then reused, so later intents reach the same
     * service instance.
     */
    private ServiceController<MusicPlayerService> service;

    @Before
    public void setUp() {
        // currentPlayingGuid is left as the JVM has it: every test loads the Downloaded list
        // before anything plays, which must work with its starting value too.
        MusicPlayerService.isRunning = false;
    }

    @Test
    public void playOnDownloadedRowPlaysItsFileAndShowsPause() throws Exception {
        // Two rows, One and Two. Tapping position 1 plays Two.
        RecyclerView list = downloadedList(true, "One", "Two");

        tapPlay(list, 1);
        // Waits until at least two service intents have been started before delivering them.
        runService(2);
        assertTrue(showsPause(list, 1));
        // Only the playing row swaps its play button for pause.
        assertFalse(showsPause(list, 0));
    }

    @Test
    public void withoutOverlayPermissionPlayShowsThePermissionDialogOnly() throws Exception {
        RecyclerView list = downloadedList(false, "One");
        // The main screen asks once at start; that dialog is answered first.
        ShadowDialog.getLatestDialog().dismiss();
        // The reset makes the next latest dialog the one raised by the tap.
        ShadowDialog.reset();

        tapPlay(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.text_draw_over_permissions_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing reached the service: no start intent was recorded.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(showsPause(list, 0));
    }

    @Test
    public void endOfTrackPlaysTheNextRowAndThePlayingRowSurvivesAReload() throws Exception {
        RecyclerView list = downloadedList(true, "One", "Two");
        tapPlay(list, 0);
        runService(2);

        // Each track lasts 1000 ms in the media shadow. Advancing that far ends One, and the
        // service moves on to the next row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(showsPause(list, 1));
        assertFalse(showsPause(list, 0));
        // The last track's end leaves nothing to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After Two ends, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // A new screen loads both rows and marks the track that played last.
        RecyclerView reloaded = downloadedList(true);
        // The second import runs over the same two files, and the list still counts two rows.
        assertEquals(2, reloaded.getAdapter().getItemCount());
        assertTrue(showsPause(reloaded, 1));
    }

    @Test
    public void playOnSearchResultStreamsTheLinkFromItsPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        SearchSource s1 = SearchSource.Site.TUBIDY.getSearchSource();
        SearchSource s2 = SearchSource.Site.MP3PN.getSearchSource();
        // The source objects are shared, so their URL fields are saved here and restored in the
        // finally block.
        String[] saved = {s1.baseUrl, s1.searchUrlTemplate, s2.baseUrl, s2.searchUrlTemplate};
        String fileUrl = server.url("/files/one.mp3").toString();
        // The file link is registered with the media shadow as 1000 ms media, so streaming it can
        // prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fileUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The search page: each media row's second link is the track page, so this gives two
        // results.
        server.enqueue(new MockResponse().setBody("<div class='list-container'><div class='media'><a href='/t'>t</a>"
                + "<a href='/watch.php?v=1'>One</a></div><div class='media'><a href='/t'>t</a>"
                + "<a href='/watch.php?v=2'>Two</a></div></div>"));
        // The track page: its second link is the file link the player streams.
        server.enqueue(new MockResponse().setBody("<a href='/about'>About</a><a href='" + fileUrl + "'>Download</a>"));
        try {
            s1.baseUrl = server.url("").toString().replaceAll("/$", "");
            s1.searchUrlTemplate = s1.baseUrl + "/search.php?q={q}";
            View root = null;
            for (Fragment f : TestSupport.startMainScreen(true).getSupportFragmentManager().getFragments()) {
                if (f instanceof MusicSearchFragment) {
                    root = f.getView();
                }
            }
            ((EditText) root.findViewById(R.id.editTextQ)).setText("one");
            root.findViewById(R.id.btnSearch).performClick();
            RecyclerView list = root.findViewById(R.id.recyclerViewSearchResult);
            View loading = root.findViewById(R.id.linearLayoutLoadingContainer);
            // Polled because the search runs off the main thread; the loading bar hides once rows
            // are handed over.
            TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE && list.getAdapter().getItemCount() == 2);

            tapPlay(list, 1);
            runService(2);
            // The first request is the search; the second is the tapped result's page, whose path
            // drops the query string.
            server.takeRequest();
            assertEquals("/watch.php", server.takeRequest().getPath());
            assertTrue(showsPause(list, 1));
            assertFalse(showsPause(list, 0));

            // S2: a track page without the file link plays nothing and breaks no thread.
            s2.baseUrl = s1.baseUrl;
            s2.searchUrlTemplate = s1.baseUrl + "/s/{q}/";
            server.enqueue(new MockResponse().setBody("<ul class='mp3list'><li class='cplayer-sound-item'><h4><a>Ann</a>"
                    + "<a href='/song'>Three</a></h4><i class='cplayer-data-sound-time'>3:10</i></li></ul>"));
            // The S2 track page has its button block but no file link.
            server.enqueue(new MockResponse().setBody("<div class='onesongblock-btns'></div>"));
            List<Throwable> crashes = new ArrayList<>();
            // Records exceptions from background threads instead of letting them end the test run.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
            root.findViewById(R.id.btnOpenSelectSourcePopup).performClick();
            TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE && list.getAdapter().getItemCount() == 1);
            tapPlay(list, 0);
            // Four requests in all: two for S1 and two for S2. Once the OkHttp dispatcher has no
            // running calls, the page fetch is over.
            TestSupport.waitUntil(() -> server.getRequestCount() == 4 && WebUtils.getClient().dispatcher().runningCallsCount() == 0);
            // Gives a thread that failed after its call ended time to reach the handler.
            Thread.sleep(200);
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertNull(shadowOf(app).peekNextStartedService());
        } finally {
            // Runs even when an assertion fails, so later tests see the sources' original URLs.
            s1.baseUrl = saved[0];
            s1.searchUrlTemplate = saved[1];
            s2.baseUrl = saved[2];
            s2.searchUrlTemplate = saved[3];
            server.shutdown();
        }
    }

    /** Downloaded tracks named "Artist - title.mp3", recorded as the import records them. */
    private RecyclerView downloadedList(boolean overlay, String... titles) throws Exception {
        for (String title : titles) {
            File file = folder.newFile("Artist - " + title + ".mp3");
            // MediaInfo(1000, 0) gives each file a 1000 ms duration with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Imports the whole folder, including files created by earlier calls in the same test.
        new FileDataSource().importFiles(new DatabaseHelper(app), folder.getRoot().getPath());
        for (Fragment f : TestSupport.startMainScreen(overlay).getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicDownloadedListFragment) {
                return f.getView().findViewById(R.id.recyclerViewDownloadingList);
            }
        }
        throw new AssertionError("no Downloaded tab");
    }

    private void tapPlay(RecyclerView list, int position) {
        // The idle runs pending layout and posts first, so the row's view holder is bound when it
        // is looked up.
        TestSupport.idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageButtonPlayMusic).performClick();
    }

    /** Plays the system's part: the intents the app started reach one running service. */
    private void runService(int count) {
        TestSupport.waitUntil(() -> {
            // Drains every start intent queued so far, keeping any left from an earlier poll.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(i);
            }
            return started.size() >= count;
        });
        for (Intent intent : started) {
            if (service == null) {
                // Only the first intent creates the service; each intent then gets its own start
                // command.
                service = Robolectric.buildService(MusicPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        started.clear();
        // Runs what the service posted to the main thread, such as the row icon updates.
        TestSupport.idle();
    }

    private static boolean showsPause(RecyclerView list, int position) {
        // The idle lets pending adapter updates rebind the row before its icons are read.
        TestSupport.idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return row.findViewById(R.id.imageButtonPauseMusic).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.imageButtonPlayMusic).getVisibility() == View.GONE;
    }
}
