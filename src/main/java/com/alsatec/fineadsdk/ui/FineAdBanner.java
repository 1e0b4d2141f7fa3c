/*
 * A FrameLayout that the host fills with one banner view and empties again.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one banner ad view at a time.
 */
public class FineAdBanner extends FrameLayout {
    public FineAdBanner(Context context) {
        super(context);
    }

    public FineAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearAdView() {
        removeAllViews();
    }

    public void setAdView(View adView) {
        // Adds without removing anything, so clearAdView must come first to keep a single banner;
        // each view gets the full width and its own height.
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
