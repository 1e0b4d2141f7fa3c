/*
 * Adds nothing to FineIcon but its own type; it can only be built through the constructor that
 * takes attributes.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A promo (cos) card: a large image that shows, opens and reports its cos id's offer as FineIcon does.
 */
public class FineLargeCard extends FineIcon {
    public FineLargeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
