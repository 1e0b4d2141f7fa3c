/*
 * Only sets isBannerCard to true, so ADCardLayout uses the banner layouts given through its
 * setters for each network.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card for native banner ads: it loads and shows them as ADCardLayout does, in the second
 * (banner) layout of each network.
 */
public class NativeBannerCardLayout extends ADCardLayout {
    public NativeBannerCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isBannerCard() {
        return true;
    }
}
