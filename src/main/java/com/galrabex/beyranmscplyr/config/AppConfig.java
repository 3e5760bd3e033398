package com.galrabex.beyranmscplyr.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Process-wide settings and ad counters. The settings come from the default SharedPreferences in
 * loadSettings; the counters are runtime state and are never reset by it.
 */
public class AppConfig {
    private static final boolean DEFAULT_ANALYTICS_ENABLED = true;
    private static final boolean DEFAULT_ADS_ENABLED = true;
    private static final boolean DEFAULT_ADMOB_ENABLED = true;
    private static final boolean DEFAULT_FIREBASE_ENABLED = true;
    private static final String DEFAULT_APP_KEY = "default";
    private static final String DEFAULT_TEST_DEVICE_ID = "";
    private static final int DEFAULT_CLICKS_BETWEEN_ADS = 5;
    private static final int DEFAULT_MIN_REQUESTS_BETWEEN_ADS = 3;
    private static final int DEFAULT_MAX_FACEBOOK_INTERSTITIAL_COUNT = 5;
    private static final int DEFAULT_INTERSTITIAL_DELAY = 1000;
    private static final int DEFAULT_CACHE_HOURS = 24;
    private static final int DEFAULT_MAX_RETRY_COUNT = 3;
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    private static final String DEFAULT_DOWNLOAD_FOLDER_NAME = "MusicDownloader";

    /**
     * Null when the "locale" preference is unset or empty, so callers keep the system language.
     */
    public static String languageCode = null;
    public static boolean analyticsEnabled = DEFAULT_ANALYTICS_ENABLED;
    public static String appKey = DEFAULT_APP_KEY;
    public static boolean adsEnabled = DEFAULT_ADS_ENABLED;
    public static boolean adMobEnabled = DEFAULT_ADMOB_ENABLED;
    public static boolean isFirebaseEnabled = DEFAULT_FIREBASE_ENABLED;

    // Counters read and advanced by the interstitial throttle in MainMainMainActivity.
    public static int interstitialRequestCount = 0;
    public static int clickCount = 0;
    public static int lastAdClickCount = 0;
    public static int lastAdRequestCount = 0;
    public static int clicksBetweenAds = DEFAULT_CLICKS_BETWEEN_ADS;
    public static int minRequestsBetweenAds = DEFAULT_MIN_REQUESTS_BETWEEN_ADS;
    public static int facebookInterstitialCount = 0;
    public static int maxFacebookInterstitialCount = DEFAULT_MAX_FACEBOOK_INTERSTITIAL_COUNT;
    public static int adMobInterstitialCount = 0;
    public static int actionCount = 0;
    public static int playClickCount = 0;
    /**
     * Starts at process start, so the time gap of the throttle counts from launch and no
     * interstitial shows the moment the app opens.
     */
    public static Date lastInterstitialShowDate = new Date();
    public static int interstitialDelay = DEFAULT_INTERSTITIAL_DELAY;
    public static String testDeviceId = DEFAULT_TEST_DEVICE_ID;
    /**
     * Keys of custom promos shown in this process; kept in memory only, so a new process may show
     * them again.
     */
    public static List<String> shownCustomAdKeys = new ArrayList<String>();

    public static int cacheHours = DEFAULT_CACHE_HOURS;
    /**
     * Queries containing one of these (case-insensitive) are not sent to the search server.
     */
    public static String[] bypassKeywords = new String[0];
    public static int maxRetryCount = DEFAULT_MAX_RETRY_COUNT;
    public static int bufferSize = DEFAULT_BUFFER_SIZE;
    public static String downloadFolderName = DEFAULT_DOWNLOAD_FOLDER_NAME;

    /**
     * Kept so getDownloadFolder can read the folder preference at call time: SettingsFragment
     * saves a new folder and asks for it right away, before any change listener has run.
     */
    private static Context appContext;

    /**
     * Called at app start and after every settings change. Each setting may be overridden by a
     * preference of the same name as the field; a removed preference falls back to the default,
     * because every value is recomputed from its default here.
     */
    public static void loadSettings(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        Map<String, ?> all = prefs.getAll();

        String locale = readString(all, "locale", null);
        languageCode = (locale == null || locale.trim().isEmpty()) ? null : locale.trim();

        analyticsEnabled = readBoolean(all, "analyticsEnabled", DEFAULT_ANALYTICS_ENABLED);
        adsEnabled = readBoolean(all, "adsEnabled", DEFAULT_ADS_ENABLED);
        adMobEnabled = readBoolean(all, "adMobEnabled", DEFAULT_ADMOB_ENABLED);
        isFirebaseEnabled = readBoolean(all, "isFirebaseEnabled", DEFAULT_FIREBASE_ENABLED);
        appKey = readString(all, "appKey", DEFAULT_APP_KEY);
        testDeviceId = readString(all, "testDeviceId", DEFAULT_TEST_DEVICE_ID);
        clicksBetweenAds = readInt(all, "clicksBetweenAds", DEFAULT_CLICKS_BETWEEN_ADS);
        minRequestsBetweenAds = readInt(all, "minRequestsBetweenAds", DEFAULT_MIN_REQUESTS_BETWEEN_ADS);
        maxFacebookInterstitialCount = readInt(all, "maxFacebookInterstitialCount", DEFAULT_MAX_FACEBOOK_INTERSTITIAL_COUNT);
        interstitialDelay = readInt(all, "interstitialDelay", DEFAULT_INTERSTITIAL_DELAY);
        cacheHours = readInt(all, "cacheHours", DEFAULT_CACHE_HOURS);
        maxRetryCount = readInt(all, "maxRetryCount", DEFAULT_MAX_RETRY_COUNT);
        bufferSize = readInt(all, "bufferSize", DEFAULT_BUFFER_SIZE);
        downloadFolderName = readString(all, "downloadFolderName", DEFAULT_DOWNLOAD_FOLDER_NAME);
        bypassKeywords = readList(all, "bypassKeywords");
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

    /**
     * Preferences set from a test or an older version may hold any type, so values are read
     * through their text form instead of the typed getters, which would throw.
     */
    private static String readString(Map<String, ?> prefs, String key, String defaultValue) {
        Object value = prefs.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    private static boolean readBoolean(Map<String, ?> prefs, String key, boolean defaultValue) {
        Object value = prefs.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value).trim());
    }

    private static int readInt(Map<String, ?> prefs, String key, int defaultValue) {
        Object value = prefs.get(key);
        if (value == null)
            return defaultValue;
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A comma-separated preference. Empty entries are dropped: every query contains "", so one
     * would bypass every search.
     */
    private static String[] readList(Map<String, ?> prefs, String key) {
        String value = readString(prefs, key, "");
        List<String> items = new ArrayList<String>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty())
                items.add(item.trim());
        }
        return items.toArray(new String[0]);
    }
}
