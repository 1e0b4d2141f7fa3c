// Stand-in for the Facebook Audience Network SDK (com.facebook.ads, 6.x API): the view a native ad's media or icon goes in.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
