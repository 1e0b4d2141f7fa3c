/*
 * Callbacks an ad card makes; ADCardLayout calls onAdLoad and onAdClick but never onAdDismiss.
 */
package com.alsatec.fineadsdk.ui;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;

/**
 * Told by an ad card when its ad is shown, clicked or dismissed.
 */
public interface AdDialogListener {
    void onAdClick(BaseFineAdEntity ad);

    void onAdDismiss(BaseFineAdEntity ad);

    void onAdLoad(BaseFineAdEntity ad);
}
