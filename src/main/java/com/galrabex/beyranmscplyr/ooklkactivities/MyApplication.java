/*
 * Sets up app-wide services when the process starts and exposes the application and its context
 * through static getters. onCreate stores those statics first, then loads AppConfig, applies a
 * saved language, sets the default font attribute, starts push notifications and creates the
 * analytics tracker. Tracking does nothing while analytics is disabled in AppConfig. Opening a
 * notification may open a store page for another app, then brings the main activity forward.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.others.AppUtils;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static MyApplication mInstance;

    private static Context context;

    public static Context getAppContext() {
        return MyApplication.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        MyApplication.context = getApplicationContext();

        // Loaded before languageCode and analyticsEnabled are read, since both come from
        // AppConfig.
        AppConfig.loadSettings(this.getApplicationContext());

        String savedLanguageCode = AppConfig.languageCode;
        if (savedLanguageCode != null && !savedLanguageCode.isEmpty()) {
            AppUtils.setAppLanguage(getApplicationContext(), savedLanguageCode);
        }

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // A failure to start push notifications is printed and ignored, so the rest of start-up
        // still runs.
        try {
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new NotificationOpenedHandler())
                    .init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTracker = getTracker();
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }


    private Tracker mTracker;

    /**
     * Builds the tracker once, on the first call with analytics enabled, from the global_tracker
     * XML; returns null while analytics is disabled.
     */
    synchronized public Tracker getTracker() {
        if (!AppConfig.analyticsEnabled) {
            return null;
        } else {
            if (mTracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
                mTracker = analytics.newTracker(R.xml.global_tracker);
            }
            return mTracker;
        }
    }

    /**
     * Uses mTracker directly, so it relies on onCreate having built it through getTracker while
     * analytics was enabled; trackEvent does the same.
     */
    public void trackScreen(String screenName) {
        if (AppConfig.analyticsEnabled) {
            mTracker.setScreenName(screenName);

            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void trackEvent(String category, String action, String label) {
        if (AppConfig.analyticsEnabled) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(1L) /*value*/
                    .build());
        }
    }

    class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;
            String notificationType = null;
            if (data != null) {
                // A missing type becomes "default"; with no data at all the type stays null, and
                // both cases lead straight to launching the main activity.
                notificationType = data.optString("notification_type", "default");
                String customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }

            if (actionType == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            boolean launchMainActivity = true;

            if (notificationType == null || notificationType.equals("default")) {

            } else if (notificationType.equals("new_app")) {
                MyApplication.getInstance().trackEvent("Notification",
                        "click", "NewApp");
                // The package name comes from the payload and is null when absent; it is passed to
                // openAppInStore as it is.
                String newAppPackage = data.optString("new_app_package_name",
                        null);
                AppUtils.openAppInStore(getApplicationContext(), newAppPackage);
            }

            if (launchMainActivity) {
                // launchMainActivity is never set to false, so every opened notification ends by
                // starting the main activity; NEW_TASK is needed because the start comes from the
                // application context, not an activity.
                Intent intent = new Intent(context, MainMainMainActivity.class);
                // Do not reopen the activity if it is already running in the background
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                (MyApplication.context).startActivity(intent);
            }
        }
    }

}
