/*
 * Starts the app through its launcher entry instead of naming a screen class, lets the splash
 * screen's delayed start fire by moving the paused main looper clock forward, then builds the main
 * screen from the intent the splash started. It checks the three tab labels and the search box,
 * prints the toolbar title, tab labels, search hint and source button text, and draws the whole
 * window into a PNG. Native graphics mode is what makes that drawing produce real pixels.
 */
package com.galrabex.beyranmscplyr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start job, and the README's start command: the manifest's launcher screen waits its delay
 * and opens the main screen with its three tabs, whose content is printed and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensMainScreenWithThreeTabs() throws Exception {
        // The launch intent comes from the package manager, so the test follows whichever activity
        // the manifest marks as launcher; a null result means there is no launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // The main looper's clock only moves when the test moves it, so 1100 ms of delayed work
        // runs here, which has to be enough to cover the splash screen's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMainMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The captured intent is passed on so the main screen starts with what the splash screen
        // actually sent.
        MainMainMainActivity main = Robolectric.buildActivity(MainMainMainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("Downloaded", tabs.getTabAt(1).getText().toString());
        assertEquals("Downloading", tabs.getTabAt(2).getText().toString());
        EditText searchBox = main.findViewById(R.id.editTextQ);
        assertNotNull(searchBox);

        System.out.println("Main screen: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        System.out.println("  search box hint: " + searchBox.getHint());
        TextView source = main.findViewById(R.id.btnOpenSelectSourcePopup);
        System.out.println("  source button: " + source.getText());
        // FileOutputStream does not create folders, so the target folder must already exist under
        // the working directory.
        saveScreen(main.getWindow().getDecorView(), new File("target/main-screen.png"));
    }

    private static void saveScreen(View root, File file) throws Exception {
        // An exact 1080 by 1920 measure and layout give the view tree the same size as the bitmap,
        // whatever size the test window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getAbsolutePath());
    }
}
