// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): the layout that holds a native ad's views.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
