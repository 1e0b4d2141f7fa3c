/*
 * Adds nothing to FineIcon but its own type; the only constructor is the one that takes
 * attributes.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A floating promo (cos) button that shows, opens and reports its cos id's offer as FineIcon does.
 */
public class FineFloatButton extends FineIcon {
    public FineFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
