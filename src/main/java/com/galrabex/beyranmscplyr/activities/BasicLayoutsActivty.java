package com.galrabex.beyranmscplyr.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.galrabex.beyranmscplyr.R;
import com.galrabex.beyranmscplyr.ooklkactivities.OurAppsFragment;

/**
 * Shows the layout named by the "layout" extra (the about page, our apps) under the title in
 * "activity_title".
 */
public class BasicLayoutsActivty extends SlideAnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra the about page is shown rather than failing on layout 0.
        int layout = getIntent().getIntExtra("layout", R.layout.content_about);

        if (layout == R.layout.fragment_our_apps) {
            // The list is filled by OurAppsFragment, which inflates this layout itself, so the
            // fragment is added instead of the bare layout. After a re-creation it is restored by
            // the fragment manager.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new OurAppsFragment())
                        .commit();
            }
        } else {
            setContentView(layout);
        }

        // Without the extra the label from the manifest stays.
        String title = getIntent().getStringExtra("activity_title");
        if (title != null) {
            setTitle(title);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
