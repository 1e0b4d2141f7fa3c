package com.alsatec.fineadsdk.callback;

import android.content.Context;
import android.widget.ImageView;

/**
 * Supplies image loading and what a user-action report sends: the ad server, the user agent, the
 * event id and the head info.
 */
public interface AdDisplayProvider {
    void loadImage(ImageView imageView, String url);

    String getUserAgent(Context context);

    String getServerEndPoint();

    String getEventId(Context context);

    String getHeadInfo(Context context);
}
