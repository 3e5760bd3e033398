/*
 * Applies the configured app key when one is set, then shows the splash layout. After
 * splashDelayMillis it starts MainMainMainActivity and finishes itself, so pressing Back from the
 * main screen does not return to the splash.
 */
package com.galrabex.beyranmscplyr.ooklkactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.config.AppConfig;
import com.galrabex.beyranmscplyr.activities.MainMainMainActivity;
import com.galrabex.beyranmscplyr.others.AppUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashScreenActivity extends AppCompatActivity {
    String tag = SplashScreenActivity.class.getSimpleName();
    /**
     * Delay before leaving the splash, in milliseconds.
     */
    private static int splashDelayMillis = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and before the layout is set.
        if (AppConfig.appKey != null) {
            AppUtils.applyAppKey(getApplicationContext(), AppConfig.appKey);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ButterKnife.bind(this);
        // A Handler created on the main thread posts to its looper, so the Runnable runs on the UI
        // thread about one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent i = new Intent(SplashScreenActivity.this, MainMainMainActivity.class);
                startActivity(i);

                // close this activity
                finish();
            }
        }, splashDelayMillis);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy's wrapper must be in place at attachBaseContext so fonts apply to every view
        // inflated afterwards, including setContentView.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
