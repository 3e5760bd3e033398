/*
 * Runs the download flow end to end against a local MockWebServer. setUp points both search
 * sources' URLs at the server, and its dispatcher serves the search pages, the track pages and the
 * audio file. Each test opens the main screen, searches, and taps the first result's download
 * button. The app's startService call is only recorded, so runNextService builds
 * FileDownloadService from that intent and starts it. The tests then check toasts, the bytes on
 * disk, the app_file record and both download lists. The test resets the static activeDownloads
 * and MusicPlayerService.isRunning and sets maxRetryCount before each test, and tearDown puts the
 * sources' URLs back.
 */
package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.DownloadRecord;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.item_models.SearchSource;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicDownloadedListFragment;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicDownloadingListFragment;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicSearchFragment;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.galrabex.beyranmscplyr.others.FileDownloadService;
import com.galrabex.beyranmscplyr.others.MusicPlayerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The download job: a search result's download button fetches the track page, the service saves
 * the linked file into the download folder, records it and the Downloaded tab shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * Each test gets a new, empty download folder, so files from one test don't show up in the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    /**
     * Their URL fields are overwritten for each test and restored from saved afterwards, so later
     * tests see the original URLs.
     */
    private final SearchSource[] sources = {SearchSource.Site.TUBIDY.getSearchSource(), SearchSource.Site.MP3PN.getSearchSource()};
    /**
     * saved[i] holds sources[i]'s baseUrl, searchUrlTemplate and searchUrlWithPageTemplate, in
     * that order.
     */
    private final String[][] saved = new String[2][];
    private Application app;
    private ActivityController<MainMainMainActivity> screen;
    private File folder;
    private String base;
    /**
     * Served for /f.mp3; tests throttle it or replace it with a failing response. Its 14-byte body
     * is the length the tests check on disk.
     */
    private MockResponse file = new MockResponse().setBody("ID3-song-bytes");
    /**
     * When false, the catch-all track page is served with an empty body, so S2's page has no file
     * link.
     */
    private boolean linkOnPage = true;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared because an entry left in this static set by another test would make the tap
        // report "Already downloading".
        FileDownloadService.activeDownloads.clear();
        // A player left running by another test would take the list's playlist updates.
        MusicPlayerService.isRunning = false;
        AppConfig.maxRetryCount = 1;
        folder = tmp.newFolder("music");
        // commit() writes the folder preference synchronously, before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_download_folder", folder.getPath()).commit();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The href is absolute, built from base, so parseDownloadLinks accepts it without
                // a base URI. Its class contains "download" and the path ends in mp3.
                String link = "<a class='cplayer-ui-download' href='" + base + "/f.mp3'>Download</a>";
                // /f.mp3 returns the file. Paths starting /s0 return S1's result list, and /s1
                // returns S2's list. Exactly /watch.php returns the bare link. Any other path,
                // such as S2's /song, returns the link inside onesongblock-btns, or an empty body
                // when linkOnPage is false.
                return path.equals("/f.mp3") ? file : new MockResponse().setBody(path.startsWith("/s0") ? "<div class='list-container'><div class='media'>"
                        + "<a href='/t'>img</a><a href='/watch.php?id=1'>Hello Song</a></div></div>"
                        : path.startsWith("/s1") ? "<ul class='mp3list'><li class='cplayer-sound-item'><h4><a>Ann</a>"
                        + "<a href='/song'>Hello @file_size</a></h4><i class='cplayer-data-sound-time'>3:10</i></li></ul>"
                        : path.equals("/watch.php") ? link : linkOnPage ? "<div class='onesongblock-btns'>" + link + "</div>" : "");
            }
        });
        server.start();
        // server.url("") ends in a slash; removing it keeps base + "/s0" free of a double slash.
        base = server.url("").toString().replaceAll("/$", "");
        for (int i = 0; i < 2; i++) {
            SearchSource s = sources[i];
            saved[i] = new String[]{s.baseUrl, s.searchUrlTemplate, s.searchUrlWithPageTemplate};
            s.baseUrl = base;
            // The /s0 and /s1 prefixes are how the dispatcher tells the two sources apart; the app
            // fills in {q} and {p}.
            s.searchUrlTemplate = base + "/s" + i + "?q={q}";
            s.searchUrlWithPageTemplate = base + "/s" + i + "?q={q}&pn={p}";
        }
    }

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < 2; i++) {
            sources[i].baseUrl = saved[i][0];
            sources[i].searchUrlTemplate = saved[i][1];
            sources[i].searchUrlWithPageTemplate = saved[i][2];
        }
        server.shutdown();
        // screen is only set once start() has run.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void downloadButtonSavesRecordsAndListsTheTrack() throws Exception {
        // The body arrives 4 bytes every 300 ms, so the 14 bytes take about a second. The download
        // is therefore still running when the Downloading tab is checked at 600 ms.
        file.throttleBody(4, 300, TimeUnit.MILLISECONDS);
        MainMainMainActivity activity = start();
        tapDownload(activity, R.id.btnSearch);

        // The download only begins here, once the recorded service intent is run.
        runNextService();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // While a download runs, the tab label carries the count of active downloads in
        // parentheses.
        assertEquals("Downloading(1)", tabs.getTabAt(2).getText().toString());
        assertEquals("Hello Song", rowText(fragment(activity, MusicDownloadingListFragment.class), 0, R.id.txtViewMusicName));

        // S1 results carry no artist, and the name comes out as "- Hello Song"; with S2's artist
        // it is "Ann - Hello @file_size".
        File saved = new File(folder, "- Hello Song.mp3");
        assertEquals("Music downloaded successfully : Hello Song", awaitToast());
        assertEquals("ID3-song-bytes", new String(Files.readAllBytes(saved.toPath())));
        DownloadRecord record = new FileDataSource().findByFileName(new DatabaseHelper(app), saved.getName());
        assertEquals(saved.getPath(), record.filePath);
        JSONObject extra = record.parseExtras();
        assertEquals("Hello Song", extra.getString("music_name"));
        assertEquals(base + "/watch.php", extra.getString("page_url"));
        assertEquals(base + "/f.mp3", extra.getString("url"));
        // The saved file must be announced through a media scanner broadcast whose data path is
        // the saved file.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> saved.getPath().equals(i.getData().getPath())
                && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        assertEquals("Hello Song", rowText(fragment(activity, MusicDownloadedListFragment.class), 0, R.id.txtViewMusicName));
        // After another 1.1 s, with no download left, the label goes back to plain "Downloading".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Downloading", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void sourceTwoDownloadsTheTrackPagesDownloadLink() throws Exception {
        // S2 is reached through the source button rather than the search button.
        tapDownload(start(), R.id.btnOpenSelectSourcePopup);
        runNextService();
        assertEquals("Music downloaded successfully : Hello @file_size", awaitToast());
        File saved = new File(folder, "Ann - Hello @file_size.mp3");
        // 14 is the length of "ID3-song-bytes", so the whole body was written.
        assertEquals(14, saved.length());
        // A title holding a column's name is stored as it is.
        assertEquals(saved.getPath(), new FileDataSource().findByFileName(new DatabaseHelper(app), saved.getName()).filePath);
    }

    @Test
    public void alreadyDownloadedAsksThenReplacesTheOldFile() throws Exception {
        // Writing a file at the name S1's download will produce, and importing it into app_file,
        // makes the app treat the track as already downloaded.
        File old = new File(folder, "- Hello Song.mp3");
        Files.write(old.toPath(), "old".getBytes());
        new FileDataSource().importFiles(new DatabaseHelper(app), folder.getPath());
        MainMainMainActivity activity = start();
        Fragment downloaded = fragment(activity, MusicDownloadedListFragment.class);
        assertEquals("- Hello Song", rowText(downloaded, 0, R.id.txtViewMusicName));
        tapDownload(activity, R.id.btnSearch);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_it_is_already_downloaded_message_),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button chooses to download again over the old file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runNextService();
        // The list hears of the removed record only once the new file is on disk.
        for (int i = 0; i < 500 && old.length() != 14; i++) {
            Thread.sleep(20);
        }
        assertEquals("Music downloaded successfully : Hello Song", awaitToast());
        assertEquals("ID3-song-bytes", new String(Files.readAllBytes(old.toPath())));
        assertEquals("Hello Song", rowText(downloaded, 0, R.id.txtViewMusicName));
        // Exactly one row shows that the old record was replaced, not kept beside the new one.
        assertEquals(1, ((RecyclerView) downloaded.getView().findViewById(R.id.recyclerViewDownloadingList)).getAdapter().getItemCount());
    }

    @Test
    public void failedDownloadLeavesNoFileNoRecord() throws Exception {
        MainMainMainActivity activity = start();
        // Two ways to fail: an HTTP 404, and a connection dropped partway through the body, which
        // leaves a partial file behind unless it is removed.
        for (MockResponse failing : Arrays.asList(new MockResponse().setResponseCode(404).setBody("not here"),
                new MockResponse().setBody("ID3-song-bytes").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))) {
            file = failing;
            ShadowToast.reset();
            // Cleared for each round, so an entry left by the previous round can't turn the tap
            // into "Already downloading".
            FileDownloadService.activeDownloads.clear();
            tapDownload(activity, R.id.btnSearch);
            runNextService();
            assertEquals("Music download failed : Hello Song", awaitToast());
            // No file at all in the folder, so no partial download was left behind.
            assertEquals(0, folder.list().length);
            assertNull(new FileDataSource().findByFileName(new DatabaseHelper(app), "- Hello Song.mp3"));
        }
        // S2: a track page without the file link fails too, and starts no download.
        linkOnPage = false;
        ShadowToast.reset();
        tapDownload(activity, R.id.btnOpenSelectSourcePopup);
        assertEquals("Music download failed : Hello @file_size", awaitToast());
        // The failure is reported before any service is started.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void withoutStorageOrWhileDownloadingATapStartsNothing() throws Exception {
        file.throttleBody(4, 300, TimeUnit.MILLISECONDS);
        MainMainMainActivity activity = start();
        // With storage denied, the tap asks for the permission using request code 102 and does
        // nothing else.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = tapDownload(activity, R.id.btnSearch);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The pause gives any unwanted track-page request time to reach the server before requests
        // are counted; the single request is the search itself.
        Thread.sleep(200);
        TestSupport.idle();
        assertEquals(1, server.getRequestCount());
        assertNull(shadowOf(app).peekNextStartedService());

        TestSupport.grantPermissions(true);
        row(list, 0).findViewById(R.id.imageButtonDownload).performClick();
        runNextService();
        // A second tap while the throttled download is still running only shows a toast.
        row(list, 0).findViewById(R.id.imageButtonDownload).performClick();
        assertEquals("Already downloading", ShadowToast.getTextOfLatestToast());
        // Waiting for the download to finish keeps the service from running into tearDown; the
        // check after it shows the second tap queued no service.
        TestSupport.waitUntil(() -> FileDownloadService.activeDownloads.isEmpty());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    /**
     * Kept in a field so tearDown can destroy the screen.
     */
    private MainMainMainActivity start() {
        screen = TestSupport.mainScreen(true);
        return screen.get();
    }

    /** Searches S1 (or S2, through the source button) and taps the first result's download button. */
    private RecyclerView tapDownload(MainMainMainActivity activity, int button) {
        View search = fragment(activity, MusicSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.editTextQ)).setText("hello");
        search.findViewById(button).performClick();
        RecyclerView list = search.findViewById(R.id.recyclerViewSearchResult);
        // Results arrive from a network request, so the test waits until the adapter has rows.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.imageButtonDownload).performClick();
        return list;
    }

    private static String awaitToast() {
        // Only toasts starting with "Music download" count, so toasts such as "Already
        // downloading" are skipped.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Music download"));
        return ShadowToast.getTextOfLatestToast();
    }

    private void runNextService() {
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        // Starting the recorded intent with flags 0 and startId 1 runs the download the same way a
        // real service start would.
        Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Fragments are found by type, not by tab position. An AssertionError means the screen holds
     * no fragment of that type.
     */
    private static Fragment fragment(MainMainMainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        // With no real layout pass, findViewHolderForAdapterPosition returns null. The forced
        // measure and layout create view holders for every row that fits in 1920 pixels.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Fragment fragment, int position, int id) {
        // The Downloading and Downloaded fragments both use the id recyclerViewDownloadingList for
        // their list.
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewDownloadingList);
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
