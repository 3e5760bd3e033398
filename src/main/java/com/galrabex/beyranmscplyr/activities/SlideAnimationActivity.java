/*
 * Adds horizontal slide transitions to navigation in subclasses. Starting another activity plays
 * the enter pair of slide animations. Finishing, pressing back or tapping the up button plays the
 * reverse pair.
 */
package com.galrabex.beyranmscplyr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.galrabex.beyranmscplyr.R;

public class SlideAnimationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        playExitAnimation();
    }

    /**
     * Only this one-argument overload is covered, so startActivity with an options bundle and
     * startActivityForResult get no enter slide.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        playEnterAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playExitAnimation();
    }

    /**
     * The secondary screens that show an up button leave through it like through back: finish, with
     * the exit slide.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * overridePendingTransition takes the incoming screen's animation first and the outgoing one
     * second, and must follow the start or finish call it applies to.
     */
    protected void playEnterAnimation() {
        overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
    }

    protected void playExitAnimation() {
        overridePendingTransition(R.anim.activity_slide_from_left, R.anim.activity_slide_to_right);
    }
}
