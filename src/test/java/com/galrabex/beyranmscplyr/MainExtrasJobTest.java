/*
 * Drives the main screen under Robolectric and checks its extras by what it starts, shows or
 * stores. Remote data comes from a temporary JSON file whose path goes into the
 * firebase.database.file system property before each test, and remote() rewrites that file before
 * a screen starts. The static counters and dates in AppConfig outlive a test, so setUp resets them
 * first; the throttle checks depend on them. Background work is awaited by finishTasks: it queues
 * a marker behind the AsyncTasks, then idles the main looper so that what they posted back is
 * delivered.
 */
package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.activities.BanndErrrActvty;
import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.item_models.FileDataSource;
import com.galrabex.beyranmscplyr.ooklkactivities.MusicDownloadedListFragment;
import com.galrabex.beyranmscplyr.others.DatabaseHelper;
import com.onesignal.OneSignal;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's extras: rate and share, the remote banned status, the promo, an opened
 * notification, the ad fallbacks and the interstitial throttle.
 */
@RunWith(RobolectricTestRunner.class)
public class MainExtrasJobTest {

    /**
     * Prefix of the store page link that the shared text must carry, with the package name
     * appended.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;

    @Before
    public void setUp() throws Exception {
        // These AppConfig fields are static, so values left by an earlier test would carry into
        // the next one. The last show date starts at now, so time since the last interstitial
        // counts from the test's start.
        AppConfig.interstitialRequestCount = 0;
        AppConfig.lastAdRequestCount = 0;
        AppConfig.clickCount = 0;
        AppConfig.lastAdClickCount = 0;
        AppConfig.lastInterstitialShowDate = new Date();
        AppConfig.shownCustomAdKeys.clear();
        // A new empty file for each test. TemporaryFolder deletes it afterwards, so no remote data
        // leaks between tests.
        data = tmp.newFile("firebase.json");
        // The screen's remote reads come from this file. Tests that never call remote() read an
        // empty one.
        System.setProperty("firebase.database.file", data.getPath());
    }

    @After
    public void tearDown() {
        // Cleared so that code running after this class does not read a file the rule has deleted.
        System.clearProperty("firebase.database.file");
    }

    private void remote(String json) throws Exception {
        // Single quotes become double quotes, so {'a':'b'} is written as {"a":"b"}. As a result, a
        // value can't hold a literal single quote.
        Files.write(data.toPath(), json.replace('\'', '"').getBytes());
    }

    /** Waits until the AsyncTasks queued so far have run, then runs what they posted. */
    private static void finishTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order. Once this marker counts down,
        // every AsyncTask queued before it has finished, and the 10 seconds bound a hang.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling afterwards delivers the results those tasks posted to the main thread.
        TestSupport.idle();
    }

    private static Date secondsAgo(long seconds) {
        // For example, secondsAgo(200) is the current time minus 200000 ms.
        return new Date(System.currentTimeMillis() - seconds * 1000);
    }

    @Test
    public void rateAndShareFromTheMenu() {
        // False starts the screen without the draw-over permission; the promo test shows that this
        // brings up the permission dialog.
        MainMainMainActivity main = TestSupport.startMainScreen(false);
        String pkg = main.getPackageName();

        shadowOf(main).clickMenuItem(R.id.actionRateApp);
        // The rate item opens a dialog. Its positive button starts the store intent, which is only
        // recorded after the idle.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market://details?id=" + pkg, shadowOf(main).getNextStartedActivity().getDataString());

        shadowOf(main).clickMenuItem(R.id.actionShareApp);
        // Sharing goes through a chooser; the plain-text intent with the store link travels inside
        // it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(STORE + pkg, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannedAppRedirectsToTheNewApp() throws Exception {
        // The ban entry sits under banned_status, musicplayer, default. The startup check reads it
        // in the background and finishes the screen.
        remote("{'banned_status':{'musicplayer':{'default':{'is_banned':'yes','new_app_package_name':'com.new.app','banned_date':'2024-05-01'}}}}");
        MainMainMainActivity main = TestSupport.startMainScreen(false);
        // The screen is polled because the check runs off the main thread.
        TestSupport.waitUntil(main::isFinishing);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BanndErrrActvty.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is fed into a real banned screen, so its extras drive the message
        // and the button.
        BanndErrrActvty banned = Robolectric.buildActivity(BanndErrrActvty.class, intent).setup().get();
        TextView message = banned.findViewById(R.id.txtViewBannedMessage);
        // The message ends with the banned date taken from the JSON.
        assertTrue(message.getText().toString().endsWith("2024-05-01"));
        banned.findViewById(R.id.btnOpenNewApp).performClick();
        assertEquals("market://details?id=com.new.app", shadowOf(banned).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannedStatusIsCheckedAgainAfterADay() throws Exception {
        remote("{'banned_status':{'musicplayer':{'default':{'is_banned':'no'}}}}");
        MainMainMainActivity main = TestSupport.startMainScreen(false);
        finishTasks();
        assertFalse(main.isFinishing());

        // The remote now reports a ban. The second start comes within a day of the recorded check,
        // so it does not look again and the screen stays open.
        remote("{'banned_status':{'musicplayer':{'default':{'is_banned':'yes','new_app_package_name':'com.new.app'}}}}");
        main = TestSupport.startMainScreen(false);
        finishTasks();
        assertFalse(main.isFinishing());

        // Moving the stored check time back exactly 24 hours makes the next start check again.
        // That check sees the ban and finishes the screen.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putLong("banned_status_last_check_date", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        main = TestSupport.startMainScreen(false);
        TestSupport.waitUntil(main::isFinishing);
    }

    @Test
    public void promoShowsWithTheOverlayPermissionOpensItsAppAndCloses() throws Exception {
        // One promo entry with an image, the package to open and an order.
        remote("{'advertisement':{'musicplayer':{'promo1':{'img_url':'http://img.test/p.png','app_package_name':'com.promo','order':1}}}}");
        MainMainMainActivity main = TestSupport.startMainScreen(false);
        finishTasks();
        // Without the permission the screen shows the draw-over dialog, and the promo container
        // stays hidden.
        TextView dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.text_draw_over_permissions_message), dialog.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayoutContainerCustomAdvertisement).getVisibility());

        main = TestSupport.startMainScreen(true);
        // The views are taken before the tasks finish, so the same instances are checked after the
        // promo loads.
        View promo = main.findViewById(R.id.relativeLayoutContainerCustomAdvertisement);
        View loading = main.findViewById(R.id.relativeLayoutContainerAdvertisementLoading);
        finishTasks();
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Tapping the promo image opens its package's store page.
        main.findViewById(R.id.imageViewCustomAdvertisement).performClick();
        assertEquals("market://details?id=com.promo", shadowOf(main).getNextStartedActivity().getDataString());
        // Both containers have their own close button. The idle between the two clicks lets the
        // main looper run, so the second click is not dropped.
        main.findViewById(R.id.imageButtonCloseAdvertisementLoading).performClick();
        TestSupport.idle();
        main.findViewById(R.id.imageButtonCloseAdvertisement).performClick();
        assertEquals(View.GONE, promo.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        // Six whole hours after the last promo no other is shown.
        AppConfig.shownCustomAdKeys.clear();
        // Clearing the shown keys rules out skipping the promo for having been shown already. The
        // only thing left to keep it hidden is the last show time, moved back exactly six hours.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putLong("custom_advertisement_last_show_date", System.currentTimeMillis() - 6 * 3600 * 1000L).commit();
        main = TestSupport.startMainScreen(true);
        finishTasks();
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayoutContainerCustomAdvertisement).getVisibility());
    }

    @Test
    public void openedNewAppNotificationOpensTheStoreAndTheMainScreen() throws Exception {
        // The OneSignal opened handler is called directly with a new_app payload naming another
        // package.
        OneSignal.handleNotificationOpened(new JSONObject("{\"notification_type\":\"new_app\",\"new_app_package_name\":\"com.other\"}"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The last started comes first.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMainMainActivity.class.getName(), main.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing main screen forward instead of stacking another one.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The store page for the named package was started before the main screen.
        assertEquals("market://details?id=com.other", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannersFallBackToTheLastNetwork() {
        MainMainMainActivity main = TestSupport.startMainScreen(false);
        // The fragments have banners with the same ids; the screen's own is below the pager.
        ViewGroup column = (ViewGroup) main.findViewById(R.id.viewpager).getParent();
        // The pager's parent is the screen's column, and its last child holds the screen's own
        // banners.
        View banners = column.getChildAt(column.getChildCount() - 1);
        // No remote data was written, and both banner views end up visible.
        assertEquals(View.VISIBLE, banners.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, banners.findViewById(R.id.startAppBanner).getVisibility());
    }

    @Test
    public void fifthPlayTapBringsAnInterstitialInsideTheTimeGap() throws Exception {
        // An empty JSON object gives the screen remote data with no entries.
        remote("{}");
        File music = tmp.newFolder("music");
        // One one-byte file named in the "Artist - title" form, which the import records as a
        // track.
        Files.write(new File(music, "Artist - One.mp3").toPath(), new byte[]{1});
        new FileDataSource().importFiles(new DatabaseHelper(RuntimeEnvironment.getApplication()), music.getPath());
        // With the permission granted, taps on play go through instead of raising the permission
        // dialog.
        MainMainMainActivity main = TestSupport.startMainScreen(true);
        View loading = main.findViewById(R.id.relativeLayoutContainerAdvertisementLoading);
        // The interstitial asked for at start ends its no-fill chain and starts the time gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.interstitialDelay));
        assertEquals(View.GONE, loading.getVisibility());
        // The Downloaded fragment's list holds the imported track; its first row's play button is
        // used for every tap.
        View play = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicDownloadedListFragment) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerViewDownloadingList);
                play = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageButtonPlayMusic);
            }
        }

        // Four taps stay below the click trigger, so the loading overlay stays hidden.
        for (int tap = 0; tap < 4; tap++) {
            play.performClick();
        }
        assertEquals(View.GONE, loading.getVisibility());
        play.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // lastAdClickCount takes the click count at the moment the ad is asked for, which is five
        // taps.
        assertEquals(5, AppConfig.lastAdClickCount);
        // Every network answers no fill: the chain ends and hides the loading overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.interstitialDelay));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(6, AppConfig.lastAdRequestCount);
    }

    @Test
    public void interstitialThrottleKeepsItsRules() {
        MainMainMainActivity main = TestSupport.startMainScreen(false);
        View loading = main.findViewById(R.id.relativeLayoutContainerAdvertisementLoading);
        // Each setting below is written directly so that showInterstitialAd sees exact counts and
        // times.
        AppConfig.lastAdRequestCount = 12;

        // Two requests since the last ad veto both the time and the clicks.
        AppConfig.lastInterstitialShowDate = secondsAgo(200);
        AppConfig.clickCount = 20;
        AppConfig.interstitialRequestCount = 13;
        main.showInterstitialAd(true);
        assertEquals(View.GONE, loading.getVisibility());

        // The third request after enough time, with no clicks: an ad.
        AppConfig.lastAdClickCount = AppConfig.clickCount;
        // The call above counted a request, so this one is the third. Setting lastAdClickCount to
        // clickCount leaves zero clicks since the last ad, and 200 seconds is enough time, so the
        // loading overlay appears.
        main.showInterstitialAd(true);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
