package com.galrabex.beyranmscplyr.config;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide settings and ad counters. The language comes from the default SharedPreferences in
 * loadSettings; the counters are runtime state and are never reset by it.
 */
public class AppConfig {
    /**
     * Null when the "locale" preference is unset or empty, so callers keep the system language.
     */
    public static String languageCode = null;
    public static boolean analyticsEnabled = true;
    public static String appKey = "default";
    public static boolean adsEnabled = true;
    public static boolean adMobEnabled = true;
    public static boolean isFirebaseEnabled = true;

    // Counters read and advanced by the interstitial throttle in MainMainMainActivity.
    public static int interstitialRequestCount = 0;
    public static int clickCount = 0;
    public static int lastAdClickCount = 0;
    public static int lastAdRequestCount = 0;
    public static int clicksBetweenAds = 5;
    public static int minRequestsBetweenAds = 3;
    public static int facebookInterstitialCount = 0;
    public static int maxFacebookInterstitialCount = 5;
    public static int adMobInterstitialCount = 0;
    /**
     * Starts at process start, so the time gap of the throttle counts from launch and no
     * interstitial shows the moment the app opens.
     */
    public static Date lastInterstitialShowDate = new Date();
    public static int interstitialDelay = 1000;
    public static String testDeviceId = "";
    /**
     * Keys of custom promos shown in this process; kept in memory only, so a new process may show
     * them again.
     */
    public static List<String> shownCustomAdKeys = new ArrayList<String>();

    public static int cacheHours = 24;
    /**
     * Queries containing one of these (case-insensitive) are not sent to the search server.
     */
    public static String[] bypassKeywords = new String[0];
    public static int maxRetryCount = 3;
    public static int bufferSize = 8192;
    public static String downloadFolderName = "MusicDownloader";

    /**
     * Kept so getDownloadFolder can read the folder preference at call time: SettingsFragment
     * saves a new folder and asks for it right away, before any change listener has run.
     */
    private static Context appContext;

    /**
     * Called at app start and after every settings change: the language is the one setting kept
     * here; the download folder is read when asked for.
     */
    public static void loadSettings(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String locale = PreferenceManager.getDefaultSharedPreferences(appContext).getString("locale", null);
        languageCode = (locale == null || locale.trim().isEmpty()) ? null : locale.trim();
    }

    /**
     * The one download-folder getter: the folder picked in the settings, else a folder named
     * downloadFolderName on the external storage.
     */
    public static String getDownloadFolder() {
        if (appContext != null) {
            String folder = PreferenceManager.getDefaultSharedPreferences(appContext).getString("default_download_folder", null);
            if (folder != null && !folder.isEmpty())
                return folder;
        }
        return Environment.getExternalStorageDirectory() + "/" + downloadFolderName;
    }
}
