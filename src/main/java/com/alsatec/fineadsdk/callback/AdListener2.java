/*
 * Callbacks for when a list of ads or a single ad loads, when a load fails, and when an ad is
 * clicked.
 */
package com.alsatec.fineadsdk.callback;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import java.util.List;

public interface AdListener2 {

    void onFineAdLoadSuccess(List<BaseFineAdEntity> ads);

    void onFineAdLoadSuccess(BaseFineAdEntity ad);

    void onFineAdLoadError(BaseFineAdEntity ad, FineAdError error);

    void onFineAdClick(BaseFineAdEntity ad);
}
