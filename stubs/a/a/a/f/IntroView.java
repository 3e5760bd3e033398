// Stand-in for the intro overlay library's IntroView: shows its text over the target once per usage id, in a
// plain semi-transparent overlay on the activity's decor view.
package a.a.a.f;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import a.a.a.c.ShapeType;

public class IntroView {
    /** SharedPreferences file that records the usage ids already shown. */
    public static final String PREFS_NAME = "intro_view";

    private IntroView() {
    }

    public static class Builder {
        private final Activity activity;
        /**
         * dotAnimation is stored but never read, and shape is never read either, so this stub
         * shows only a dimmed layer with text below the target; the library's view also draws the
         * chosen shape around the target.
         */
        private boolean dotAnimation;
        private boolean fadeAnimation;
        private boolean dismissOnTouch;
        private int delayMillis;
        private boolean performClick;
        private CharSequence infoText;
        private View target;
        private String usageId;
        private ShapeType shape = ShapeType.CIRCLE;
        private int targetPadding;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder enableDotAnimation(boolean enable) {
            this.dotAnimation = enable;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            this.fadeAnimation = enable;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            this.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public Builder performClick(boolean performClick) {
            this.performClick = performClick;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            this.infoText = infoText;
            return this;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        public Builder setShape(ShapeType shape) {
            this.shape = shape;
            return this;
        }

        public Builder setTargetPadding(int targetPadding) {
            this.targetPadding = targetPadding;
            return this;
        }

        /** Shows the overlay after the delay, unless this usage id was shown before. */
        public void show() {
            final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (usageId != null && prefs.getBoolean(usageId, false)) {
                return;
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    addOverlay(prefs);
                }
            }, delayMillis);
        }

        private void addOverlay(SharedPreferences prefs) {
            if (activity.isFinishing() || activity.isDestroyed()
                    || !(activity.getWindow().getDecorView() instanceof FrameLayout)) {
                return;
            }
            final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            final FrameLayout overlay = new FrameLayout(activity);
            overlay.setBackgroundColor(0xCC000000);

            TextView text = new TextView(activity);
            text.setText(infoText);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    activity.getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (target != null) {
                int[] location = new int[2];
                target.getLocationInWindow(location);
                textParams.topMargin = location[1] + target.getHeight() + targetPadding;
            }
            overlay.addView(text, textParams);

            if (dismissOnTouch) {
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        decor.removeView(overlay);
                        if (performClick && target != null) {
                            target.performClick();
                        }
                    }
                });
            }
            decor.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (fadeAnimation) {
                overlay.setAlpha(0f);
                overlay.animate().alpha(1f).setDuration(300);
            }
            if (usageId != null) {
                prefs.edit().putBoolean(usageId, true).apply();
            }
        }
    }
}
