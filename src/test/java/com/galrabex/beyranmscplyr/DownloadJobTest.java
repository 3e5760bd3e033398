package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private final SearchSource s1 = SearchSource.Site.TUBIDY.getSearchSource();
    private final String[] saved = {s1.baseUrl, s1.searchUrlTemplate, s1.searchUrlWithPageTemplate};
    private Application app;
    private ActivityController<MainMainMainActivity> screen;
    private File folder;
    private String base;
    /** What the track page links to; null gives a page without a download link. */
    private String fileLink = "/files/hello.mp3";
    private MockResponse file = new MockResponse().setBody("ID3-song-bytes");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FileDownloadService.activeDownloads.clear();
        AppConfig.maxRetryCount = 1;
        folder = tmp.newFolder("music");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_download_folder", folder.getPath()).commit();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/search.php")) {
                    return new MockResponse().setBody("<div class='list-container'><div class='media'>"
                            + "<a href='/t'>img</a><a href='/watch.php?id=1'>Hello Song</a></div></div>");
                } else if (path.equals("/watch.php")) {
                    return new MockResponse().setBody(fileLink == null ? "<p>gone</p>"
                            : "<a href='" + base + fileLink + "'>Download</a>");
                }
                return path.equals(fileLink) ? file : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        base = server.url("").toString().replaceAll("/$", "");
        s1.baseUrl = base;
        s1.searchUrlTemplate = base + "/search.php?q={q}";
        s1.searchUrlWithPageTemplate = base + "/search.php?q={q}&pn={p}";
    }

    @After
    public void tearDown() throws Exception {
        s1.baseUrl = saved[0];
        s1.searchUrlTemplate = saved[1];
        s1.searchUrlWithPageTemplate = saved[2];
        server.shutdown();
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void downloadButtonSavesRecordsAndListsTheTrack() throws Exception {
        file.throttleBody(4, 300, TimeUnit.MILLISECONDS);
        MainMainMainActivity activity = start();
        tapDownload(activity);

        runNextService();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Downloading(1)", tabs.getTabAt(2).getText().toString());
        assertEquals("Hello Song", rowText(fragment(activity, MusicDownloadingListFragment.class), 0, R.id.txtViewMusicName));

        File saved = new File(folder, "- Hello Song.mp3");
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Music downloaded successfully"));
        assertEquals("ID3-song-bytes", new String(Files.readAllBytes(saved.toPath())));
        DownloadRecord record = new FileDataSource().findByFileName(new DatabaseHelper(app), saved.getName());
        assertEquals(saved.getPath(), record.sourceUrl);
        JSONObject extra = record.parseExtras();
        assertEquals("Hello Song", extra.getString("music_name"));
        assertEquals(base + "/watch.php", extra.getString("page_url"));
        assertEquals(base + "/files/hello.mp3", extra.getString("url"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && saved.getPath().equals(i.getData().getPath())));
        assertEquals("Hello Song", rowText(fragment(activity, MusicDownloadedListFragment.class), 0, R.id.txtViewMusicName));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Downloading", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void alreadyDownloadedAsksThenReplacesTheOldFile() throws Exception {
        File old = new File(folder, "- Hello Song.mp3");
        Files.write(old.toPath(), "old".getBytes());
        new FileDataSource().importFiles(new DatabaseHelper(app), folder.getPath());
        MainMainMainActivity activity = start();
        Fragment downloaded = fragment(activity, MusicDownloadedListFragment.class);
        assertEquals("- Hello Song", rowText(downloaded, 0, R.id.txtViewMusicName));
        tapDownload(activity);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.text_it_is_already_downloaded_message_),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runNextService();
        // The list hears of the removed record only once the new file is on disk.
        for (int i = 0; i < 500 && old.length() != 14; i++) {
            Thread.sleep(20);
        }
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Music downloaded"));
        assertEquals("Music downloaded successfully : Hello Song", ShadowToast.getTextOfLatestToast());
        assertEquals("ID3-song-bytes", new String(Files.readAllBytes(old.toPath())));
        RecyclerView list = downloaded.getView().findViewById(R.id.recyclerViewDownloadingList);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hello Song", rowText(downloaded, 0, R.id.txtViewMusicName));
    }

    @Test
    public void failedDownloadLeavesNoFileNoRecord() throws Exception {
        MainMainMainActivity activity = start();
        for (MockResponse failing : Arrays.asList(new MockResponse().setResponseCode(404).setBody("not here"),
                new MockResponse().setBody("ID3-song-bytes").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))) {
            file = failing;
            ShadowToast.reset();
            FileDownloadService.activeDownloads.clear();
            tapDownload(activity);
            runNextService();
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith("Music download"));
            assertEquals("Music download failed : Hello Song", ShadowToast.getTextOfLatestToast());
            assertEquals(0, folder.list().length);
            assertNull(new FileDataSource().findByFileName(new DatabaseHelper(app), "- Hello Song.mp3"));
        }
    }

    @Test
    public void withoutStorageOrWhileDownloadingATapStartsNothing() throws Exception {
        file.throttleBody(4, 300, TimeUnit.MILLISECONDS);
        MainMainMainActivity activity = start();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = tapDownload(activity);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        Thread.sleep(200);
        TestSupport.idle();
        assertEquals(1, server.getRequestCount());
        assertNull(shadowOf(app).peekNextStartedService());

        TestSupport.grantPermissions(true);
        row(list, 0).findViewById(R.id.imageButtonDownload).performClick();
        runNextService();
        row(list, 0).findViewById(R.id.imageButtonDownload).performClick();
        assertEquals("Already downloading", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> FileDownloadService.activeDownloads.isEmpty());
        assertNull(shadowOf(app).peekNextStartedService());
    }

    private MainMainMainActivity start() {
        TestSupport.grantPermissions(true);
        screen = Robolectric.buildActivity(MainMainMainActivity.class).setup();
        TestSupport.idle();
        return screen.get();
    }

    /** Searches S1 for a track and taps the download button of the first result. */
    private RecyclerView tapDownload(MainMainMainActivity activity) {
        View search = fragment(activity, MusicSearchFragment.class).getView();
        ((EditText) search.findViewById(R.id.editTextQ)).setText("hello");
        search.findViewById(R.id.btnSearch).performClick();
        RecyclerView list = search.findViewById(R.id.recyclerViewSearchResult);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.imageButtonDownload).performClick();
        return list;
    }

    private void runNextService() {
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileDownloadService.class, intent).create().startCommand(0, 1);
    }

    private static Fragment fragment(MainMainMainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static String rowText(Fragment fragment, int position, int id) {
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewDownloadingList);
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
