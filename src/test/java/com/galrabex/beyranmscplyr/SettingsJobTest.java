/*
 * Drives the settings and our-apps screens under Robolectric the way a user reaches them from the
 * main menu, then checks the results in resources, toasts, AppConfig, shared preferences and the
 * app database. Before each test, setUp empties the static OurAppsFragment.appList and
 * AppSettingRepository.cache so no rows or cached settings carry over, and then starts a fresh
 * main screen. Robolectric records started activities instead of launching them, so open() and
 * openOurApps() click a menu item, read the recorded intent and build the requested activity from
 * it. The our-apps test supplies its data from a JSON file named by the firebase.database.file
 * system property, and tearDown clears that property and restores the default locale.
 */
package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.activities.AppPreferenceActivity;
import com.galrabex.beyranmscplyr.activities.BasicLayoutsActivty;
import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.AppSettingRepository;
import com.galrabex.beyranmscplyr.ooklkactivities.OurAppsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Settings (language, download folder) and our apps, opened from the main menu as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Gives each test its own new folders and files, which are deleted when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test instance is made, so a language chosen during a test can be undone in
     * tearDown.
     */
    private final Locale locale = Locale.getDefault();
    private MainMainMainActivity main;

    @Before
    public void setUp() {
        OurAppsFragment.appList.clear();
        AppSettingRepository.cache.clear();
        main = TestSupport.startMainScreen(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.file");
        Locale.setDefault(locale);
    }

    /** Taps a main menu item and starts the screen it asks for. */
    private <T extends android.app.Activity> T open(int menuItem, Class<T> screen) {
        // The click only queues the intent; getNextStartedActivity pops the oldest intent that has
        // not been read yet.
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the activity from the recorded intent keeps its extras, as a real start would.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private Preference preference(String key) {
        // Each call opens a new settings screen from the menu, so the two lookups in the about
        // test use separate activities.
        AppPreferenceActivity settings = open(R.id.actionSettings, AppPreferenceActivity.class);
        // The settings fragment sits in android.R.id.content; an unknown key makes findPreference
        // return null, and the caller then fails on it.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    @Test
    public void aboutAndOurAppsInSettingsOpenTheirPages() {
        Preference about = preference("about");
        about.performClick();
        // Started intents go into one shared queue, so main's shadow also returns what the
        // settings screen started; the menu intent was already taken by open().
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A missing extra gives 0, which never matches a layout id.
        assertEquals(R.layout.content_about, intent.getIntExtra("layout", 0));
        BasicLayoutsActivty page = Robolectric.buildActivity(BasicLayoutsActivty.class, intent).setup().get();
        assertEquals(main.getString(R.string.preference_text_about), page.getTitle().toString());

        preference("our_apps").performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(R.layout.fragment_our_apps, intent.getIntExtra("layout", 0));
        assertEquals(main.getString(R.string.text_our_apps), intent.getStringExtra("activity_title"));
    }

    @Test
    public void choosingALanguageAppliesItAndReloadsTheSettings() {
        Preference language = preference("locale");
        language.performClick();
        TestSupport.idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 is the second language entry, which the assertions below expect to be Turkish.
        shadowOf(dialog.getListView()).performItemClick(1);
        TestSupport.idle();

        assertEquals("tr", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        assertEquals(new Locale("tr").getDisplayName(), language.getSummary().toString());
        assertEquals("Language changed. It will affect after reopen the app", ShadowToast.getTextOfLatestToast());
        assertEquals("tr", AppConfig.languageCode);
    }

    @Test
    public void pickingAFolderSavesItOnlyWhenItIsWritable() throws Exception {
        File current = tmp.newFolder("music");
        // The "a_" and "b_" prefixes fix the chooser's name-sorted rows: a_good at index 0 and
        // b_bad at index 1.
        File good = new File(current, "a_good");
        File bad = new File(current, "b_bad");
        // The write test fails here because its test file's name is taken by a folder (root can
        // write anywhere, so a read-only folder would not do).
        new File(bad, "test_file.txt").mkdirs();
        good.mkdir();
        // The single file in the good folder is what should leave exactly one app_file row after
        // the pick, as checked at the end.
        Files.write(new File(good, "song.mp3").toPath(), new byte[]{1, 2, 3});
        // commit writes synchronously, so the settings screen opened next shows this path as the
        // folder summary.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("default_download_folder", current.getPath()).commit();
        Preference folder = preference("download_folder");
        assertEquals(current.getPath(), folder.getSummary().toString());

        // Index 1 is b_bad; the save is refused, and the stored folder and the summary keep the
        // old path.
        pickFolder(folder, 1);
        assertEquals("Permission Error! Folder could not selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(current.getPath(), AppConfig.getDownloadFolder());
        assertEquals(current.getPath(), folder.getSummary().toString());

        pickFolder(folder, 0);
        assertEquals(good.getPath(), AppConfig.getDownloadFolder());
        assertEquals(good.getPath(), folder.getSummary().toString());
        // The probe file from the write test must not be left behind in the chosen folder.
        assertFalse(new File(good, "test_file.txt").exists());
        try (android.database.Cursor c = new com.galrabex.beyranmscplyr.others.DatabaseHelper(main)
                .select("SELECT file_name FROM app_file")) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * Opens the chooser from the preference and taps the row at index, idling so the dialog and
     * the save complete.
     */
    private static void pickFolder(Preference folder, int index) {
        folder.performClick();
        TestSupport.idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(chooser.getListView()).performItemClick(index);
        TestSupport.idle();
    }

    @Test
    public void ourAppsComeFromTheRemoteDataThenFromTheCacheUntilItIsOld() throws Exception {
        File data = tmp.newFile("firebase.json");
        // The apps are listed with order 2 first, so a result of "First", "Second" shows the rows
        // are sorted by order and not by list position.
        Files.write(data.toPath(), ("{\"our_apps\":["
                + "{\"title\":\"Second\",\"description\":\"two\",\"img_url\":\"http://img.test/2.png\",\"app_package_name\":\"com.two\",\"order\":2},"
                + "{\"title\":\"First\",\"description\":\"one\",\"img_url\":\"http://img.test/1.png\",\"app_package_name\":\"com.one\",\"order\":1}]}").getBytes());
        System.setProperty("firebase.database.file", data.getPath());
        RecyclerView list = openOurApps();
        assertEquals(main.getString(R.string.text_our_apps), ((BasicLayoutsActivty) list.getContext()).getTitle().toString());
        assertRows(list, "First", "Second");
        TextView description = list.getChildAt(0).findViewById(R.id.txtViewDescription);
        assertEquals("one", description.getText().toString());

        // No store app: the tap falls back to the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves throws; only this web
        // intent is registered, so any other view intent the tap tries cannot start.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.one"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        list.getChildAt(0).performClick();
        assertEquals(web.getData(), shadowOf((BasicLayoutsActivty) list.getContext()).getNextStartedActivity().getData());

        // The remote data now holds one app, so the titles show whether the cache or the remote
        // data was used.
        Files.write(data.toPath(), "{\"our_apps\":[{\"title\":\"Newer\",\"order\":1}]}".getBytes());
        // openOurApps clears the in-memory cache, so the age is read from the app_setting table; a
        // 24-hour age still shows the cached rows and a 25-hour age reloads, so the limit lies
        // between the two.
        ageCachedApps(24);
        assertRows(openOurApps(), "First", "Second");
        ageCachedApps(25);
        assertRows(openOurApps(), "Newer");

        // A screen opened again before the remote answer came shows each app once.
        ageCachedApps(25);
        OurAppsFragment.appList.clear();
        AppSettingRepository.cache.clear();
        shadowOf(main).clickMenuItem(R.id.actionOurApps);
        // This screen is created and started but never idled, so its remote answer is still
        // pending when the next screen opens and idles.
        Robolectric.buildActivity(BasicLayoutsActivty.class, shadowOf(main).getNextStartedActivity()).create().start();
        assertRows(openOurApps(), "Newer");
    }

    private void ageCachedApps(int hours) {
        SQLiteDatabase db = new com.galrabex.beyranmscplyr.others.DatabaseHelper(main).getWritableDatabase();
        // 3600 * 1000L makes the product a long; for 25 hours it is 90,000,000 ms subtracted from
        // now.
        db.execSQL("UPDATE app_setting SET update_date = ? WHERE setting_key = 'our_apps'",
                new Object[]{System.currentTimeMillis() - hours * 3600 * 1000L});
    }

    private RecyclerView openOurApps() {
        OurAppsFragment.appList.clear();
        AppSettingRepository.cache.clear();
        BasicLayoutsActivty screen = open(R.id.actionOurApps, BasicLayoutsActivty.class);
        TestSupport.idle();
        return screen.findViewById(R.id.recyclerViewOurApps);
    }

    private static void assertRows(RecyclerView list, String... titles) {
        // Titles are read from the attached child views in order, so this suits short lists whose
        // rows are all laid out.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.txtViewAppName);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
