package com.alsatec.fineadsdk.callback;

import android.content.Context;
import android.widget.ImageView;

/**
 * Supplies image loading and per-context ad identifiers used for display.
 */
public interface AdDisplayProvider {
    void loadImage(ImageView imageView, String url);

    String getAdType(Context context);

    String getName();

    String getAdUnitId(Context context);

    String getAppKey(Context context);
}
