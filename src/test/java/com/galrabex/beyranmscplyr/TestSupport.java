package com.galrabex.beyranmscplyr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the job tests: the main screen as a user starts it, and waiting for work that
 * AsyncTasks and OkHttp do on their own threads before they post back to the main looper.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Grants what the user grants at first start; overlay decides the draw-over-apps switch. */
    static void grantPermissions(boolean overlay) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    static MainMainMainActivity startMainScreen(boolean overlay) {
        return mainScreen(overlay).get();
    }

    /** The started main screen's controller, for tests that go on to leave it. */
    static ActivityController<MainMainMainActivity> mainScreen(boolean overlay) {
        grantPermissions(overlay);
        ActivityController<MainMainMainActivity> screen = Robolectric.buildActivity(MainMainMainActivity.class).setup();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
