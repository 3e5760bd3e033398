/*
 * Tests the Downloaded tab by writing app_file rows straight into the database with record(), each
 * with or without a file on disk, and then opening the main screen on tab 1. Row order, row texts
 * and filtering are checked from both the tab's edit box and the toolbar SearchView. Other checks
 * cover multi-select through action mode, deleting after the confirmation dialog, and the popup
 * menu's folder, share, delete and ringtone actions. A last test checks that untracked files in
 * the folder appear once storage permission is granted. row() forces a layout so view holders
 * exist before their texts are read.
 */
package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicDownloadedListFragment;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;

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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The Downloaded tab: the records of app_file whose files are still there, the filter, and
 * deleting selected rows after the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedListJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File folder;
    private ActivityController<MainMainMainActivity> screen;
    private View tab;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = tmp.newFolder("music");
        // commit() stores the folder synchronously, before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_download_folder", folder.getPath()).commit();
    }

    @After
    public void tearDown() {
        // Each test calls start(), so screen is set here.
        screen.pause().stop().destroy();
    }

    @Test
    public void listShowsRecordsWithFilesAndFollowsTheFilter() throws Exception {
        // "gone" has a record but no file; it must be left out of the list and removed from
        // app_file.
        record("gone", "Gone Song", false);
        record("b", "Blue Sky", true);
        // All three share insert_date 1000, and the last inserted row ("a") lists first, ahead of
        // "b".
        record("a", "Any Rain", true);
        MainMainMainActivity activity = start();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Any Rain", text(0, R.id.txtViewMusicName));
        // The artist is the title's first letter plus "nn", so "Any Rain" gives "Ann".
        assertEquals("Ann", text(0, R.id.txtViewArtistFullName));
        assertEquals("3:10", text(0, R.id.txtViewDuration));
        assertEquals("Blue Sky", text(1, R.id.txtViewMusicName));
        assertNull(new FileDataSource().findByFileName(new DatabaseHelper(app), "gone.mp3"));

        ((EditText) tab.findViewById(R.id.editTextQ)).setText("sky");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Blue Sky", text(0, R.id.txtViewMusicName));

        ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionSearch).getActionView()).setQuery("rain", false);
        assertEquals("rain", ((EditText) tab.findViewById(R.id.editTextQ)).getText().toString());
        assertEquals("Any Rain", text(0, R.id.txtViewMusicName));
    }

    @Test
    public void selectedRowsGoAfterConfirmation() throws Exception {
        File c = record("c", "Cold", true);
        File b = record("b", "Blue Sky", true);
        File a = record("a", "Any Rain", true);
        MainMainMainActivity activity = start();
        // With rows ordered a, b, c, the long click starts action mode with "Any Rain" selected,
        // and the bar title shows the count.
        row(0).findViewById(R.id.linearLayoutDownloadedItemContainer).performLongClick();
        ActionBarContextView bar = activity.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        assertEquals("1", bar.getTitle().toString());
        // In action mode a plain click adds a row to the selection: "Cold", at position 2.
        row(2).findViewById(R.id.linearLayoutDownloadedItemContainer).performClick();
        assertEquals("2", bar.getTitle().toString());
        tab.findViewById(R.id.fabDeleteSelectedItems).performClick();
        confirm();

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Blue Sky", text(0, R.id.txtViewMusicName));
        // Only the selected rows lose their files; "Blue Sky" keeps its file.
        assertFalse(a.exists() || c.exists());
        assertTrue(b.exists());
        assertNull(new FileDataSource().findByFileName(new DatabaseHelper(app), "a.mp3"));
        // With nothing left selected, the delete button is hidden again.
        assertEquals(View.GONE, tab.findViewById(R.id.fabDeleteSelectedItems).getVisibility());

        // Clearing the filter makes the list show "d", which was added while the screen was open,
        // so select-all then picks 2 rows.
        record("d", "Dawn", true);
        ((EditText) tab.findViewById(R.id.editTextQ)).setText("");
        shadowOf(activity).clickMenuItem(R.id.actionSelectAllDownloadedMp3Items);
        assertEquals("2", bar.getTitle().toString());
        bar.findViewById(R.id.actionDelete).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.txtViewEmptyMessage).getVisibility());
        assertFalse(b.exists());
    }

    @Test
    public void rowMenuOpensFolderSharesAndDeletes() throws Exception {
        File b = record("b", "Blue Sky", true);
        File a = record("a", "Any Rain", true);
        start();

        // Opening the folder starts a chooser whose wrapped intent carries the folder's file URI.
        Intent chooser = rowMenu(0, R.id.actionOpenFinder);
        assertEquals(Uri.fromFile(folder), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        Intent share = (Intent) rowMenu(0, R.id.actionShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The receiving app reads the file through the stream's URI.
        try (InputStream in = app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The stream holds "a", because record() writes the name as the file's content.
            assertEquals("a", new String(in.readAllBytes()));
        }
        // Once the file is gone, sharing starts nothing and shows the file-not-found toast.
        a.delete();
        assertNull(rowMenu(0, R.id.actionShare));
        assertEquals(app.getString(R.string.text_file_could_not_found), ShadowToast.getTextOfLatestToast());

        // Position 1 is "Blue Sky"; deleting from the row menu also asks for confirmation.
        rowMenu(1, R.id.actionDelete);
        confirm();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(b.exists());
        assertNull(new FileDataSource().findByFileName(new DatabaseHelper(app), "b.mp3"));
    }

    @Test
    public void rowMenuSetsTheTrackAsRingtone() throws Exception {
        record("a", "Any Rain", true);
        start();

        // Setting a ringtone starts no activity; it reports "Success" in a toast.
        assertNull(rowMenu(0, R.id.actionMakeRingtone));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        // The default ringtone URI must point at a MediaStore item titled with the track's music
        // name and holding the file's bytes.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor item = app.getContentResolver().query(ringtone, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            assertTrue(item.moveToFirst());
            assertEquals("Any Rain", item.getString(0));
        }
        try (InputStream in = app.getContentResolver().openInputStream(ringtone)) {
            assertEquals("a", new String(in.readAllBytes()));
        }
    }

    @Test
    public void grantedStorageImportsFilesOfTheFolder() throws Exception {
        // The file is on disk but has no app_file row, so the list starts empty.
        Files.write(new File(folder, "Some Tune.mp3").toPath(), new byte[]{1});
        MainMainMainActivity activity = start();
        assertEquals(0, list.getAdapter().getItemCount());
        // 102 is the request code the app uses when asking for storage; delivering a grant with it
        // starts the import.
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
        assertEquals("Some Tune", text(0, R.id.txtViewMusicName));
    }

    /** Picks an item of a row's menu; returns the activity it started, if any. */
    private Intent rowMenu(int position, int item) {
        // The popup's click listener is called directly, then the next started activity is
        // returned, or null if none.
        row(position).findViewById(R.id.imageButtonOpenOptionsMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        TestSupport.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the message first makes the test fail on any dialog other than the delete
        // confirmation.
        assertEquals(app.getString(R.string.text_are_you_sure_),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** A DOWNLOADED record of app_file as the download service writes it; the newest lists first. */
    private File record(String name, String title, boolean onDisk) throws Exception {
        File file = new File(folder, name + ".mp3");
        if (onDisk) {
            Files.write(file.toPath(), name.getBytes());
        }
        ContentValues values = new ContentValues();
        values.put("file_guid", name);
        values.put("file_path", file.getPath());
        values.put("file_name", file.getName());
        // Status 2 marks the row as downloaded, which is what the tab lists.
        values.put("file_download_status_id", 2);
        values.put("insert_date", 1000);
        // The extras JSON supplies the title, artist and duration that the row shows.
        values.put("file_extra_data", new JSONObject().put("music_name", title)
                .put("artist_full_name", title.substring(0, 1) + "nn").put("duration", "3:10").toString());
        DatabaseHelper db = new DatabaseHelper(app);
        db.getWritableDatabase().insert("app_file", null, values);
        db.close();
        return file;
    }

    private MainMainMainActivity start() {
        TestSupport.grantPermissions(true);
        screen = Robolectric.buildActivity(MainMainMainActivity.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(1).select();
        screen.get().supportInvalidateOptionsMenu();
        TestSupport.idle();
        // tab becomes the view of the Downloaded fragment, and its list is the one every helper
        // reads.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicDownloadedListFragment) {
                tab = f.getView();
            }
        }
        list = tab.findViewById(R.id.recyclerViewDownloadingList);
        return screen.get();
    }

    private View row(int position) {
        // Same forced layout as in the download test: view holders exist only for rows that have
        // been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }
}
