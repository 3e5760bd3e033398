package com.galrabex.beyranmscplyr.others;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Small static helpers for permissions, language, preferences and outside links.
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with the same requestCode.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Accepts "tr", "pt-BR" or "pt_BR". Locale.setDefault is set as well, so formatting follows the
     * chosen language; a null or empty code leaves the current locale.
     */
    public static void setAppLanguage(Context context, String languageCode) {
        if (languageCode == null || languageCode.trim().isEmpty())
            return;
        String[] parts = languageCode.trim().split("[-_]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void applyAppKey(Context context, String appKey) {
        getPreferencesEditor(context).putString("app_key", appKey).apply();
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Never null: a missing, non-text or malformed value gives an empty object, so callers can use
     * the opt* getters with their defaults.
     */
    public static JSONObject getJsonFromPreferences(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String value = prefs.getString(key, null);
            if (value != null)
                return new JSONObject(value);
        } catch (JSONException | ClassCastException e) {
            Log.w(TAG, "Invalid JSON in preference " + key, e);
        }
        return new JSONObject();
    }

    public static void saveJsonToPreferences(Context context, String key, JSONObject json) {
        getPreferencesEditor(context).putString(key, json.toString()).apply();
    }

    /**
     * The editor of the default preferences, the same file the settings screen writes.
     */
    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /**
     * With no focused view, the window's decor view supplies the token, since the keyboard is
     * hidden per window.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View target = (view != null) ? view : activity.getWindow().getDecorView();
        IBinder token = target.getWindowToken();
        if (imm != null && token != null)
            imm.hideSoftInputFromWindow(token, 0);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tries the store app first; devices without it get the store's web page. NEW_TASK is needed
     * because callers pass the application context.
     */
    public static void openAppInStore(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * A device with nothing to open the link only logs it, so a tap on a promo cannot crash the app.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity to open " + url, e);
        }
    }
}
