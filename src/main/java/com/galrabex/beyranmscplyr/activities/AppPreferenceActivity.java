package com.galrabex.beyranmscplyr.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.galrabex.beyranmscplyr.R;

/**
 * Settings screen (menu > Settings): shows SettingsFragment as its whole content.
 */
public class AppPreferenceActivity extends SlideAnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);

        // The action bar is null under a theme without one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a re-creation the fragment manager restores the fragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
