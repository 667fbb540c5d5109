/*
 * Builds five star TextViews in a horizontal row, and a tap on each star calls changeRating with
 * its 1-based value. changeRating snaps the value to a multiple of stepSize. Only when the snapped
 * value differs from the current rating does it store it, recolour the stars and notify the
 * listener. setStepSize re-snaps the current rating the same way and reports any change with
 * fromUser false.
 */
package com.mivalio.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivalio.R;

/**
 * A row of five stars. Tapping star i sets the rating to i + 1, rounded to the step size; the
 * stars up to the rating show in colorAccent, the rest in black_30.
 */
public class SimpleRatingBar extends LinearLayout {
    private static final int NUM_STARS = 5;

    private final TextView[] stars = new TextView[NUM_STARS];
    private float rating;
    /**
     * Defaults to 1, so taps give whole ratings from 1 to 5.
     */
    private float stepSize = 1f;
    private OnRatingBarChangeListener listener;

    /**
     * Told of every change of the rating; fromUser is true for a tap.
     */
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NUM_STARS; i++) {
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            star.setGravity(Gravity.CENTER);
            // A final per-star copy of i + 1, because the lambda cannot capture the changing loop
            // variable.
            final int value = i + 1;
            star.setOnClickListener(v -> changeRating(value, true));
            stars[i] = star;
            addView(star);
        }
        // Paints every star empty for the starting rating of 0 without calling the listener.
        showRating();
    }

    public float getRating() {
        return rating;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
        // Re-snaps the current rating to the new step: a rating of 2.5 with step 1 becomes
        // Math.round(2.5) * 1 = 3.
        changeRating(rating, false);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void changeRating(float value, boolean fromUser) {
        // Rounds to the nearest multiple of the step: with step 0.5, a tap on star 3 gives
        // Math.round(6) * 0.5 = 3.0.
        float stepped = Math.round(value / stepSize) * stepSize;
        // Tapping the star already shown neither changes anything nor calls the listener.
        if (stepped == rating) {
            return;
        }
        rating = stepped;
        showRating();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    private void showRating() {
        int filled = ContextCompat.getColor(getContext(), R.color.colorAccent);
        int empty = ContextCompat.getColor(getContext(), R.color.black_30);
        for (int i = 0; i < NUM_STARS; i++) {
            // A star is lit while its index is below the rating, so a rating of 2.5 lights indexes
            // 0 to 2, which is three full stars.
            stars[i].setTextColor(i < rating ? filled : empty);
        }
    }
}
