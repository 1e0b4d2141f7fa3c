/*
 * An ImageView that starts hidden and acts as its own click listener. setCosId must run first to
 * pick the offer. A click then reports the action with the app's version code, raises the offer's
 * click count, saves the config as JSON, hands it to FineAdManager and finally opens the link.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.entities.FineCOSInfo;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.google.gson.Gson;

/**
 * A promo (cos) icon: shows the image of the first offer configured for its cos id, opens the
 * offer's link on a click, and counts and reports the click. Hidden while its cos id has no config.
 */
public class FineIcon extends ImageView implements View.OnClickListener {
    /** The actionType a click is reported with. */
    static final int ACTION_CLICK = 1;

    private FineCOSInfoEx config;
    private FineCOSInfo cosInfo;

    public FineIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until setCosId finds an offer, so an icon that is never given a cos id stays
        // invisible.
        setVisibility(GONE);
        setOnClickListener(this);
    }

    public void setCosId(String cosId) {
        config = FineAdManager.getInstance(getContext()).getFineCOSInfo(cosId);
        // A null config, a null list and an empty list all mean there is no offer to show.
        cosInfo = config != null && config.adItems != null && !config.adItems.isEmpty() ? config.adItems.get(0) : null;
        if (cosInfo == null) {
            setVisibility(GONE);
            return;
        }
        FineAdManager.loadImage(this, cosInfo.imageUrl);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A click that comes before any offer is set does nothing.
        if (cosInfo == null) {
            return;
        }
        Context context = getContext();
        int versionCode = 0;
        try {
            // If the package lookup fails, the report goes out with version code 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        FineAdManager.reportUserAction(context, cosInfo, ACTION_CLICK, versionCode);
        // cosInfo is an element of config, so saving config below stores this incremented count.
        cosInfo.clickCount++;
        // Saved as JSON under the booth id in the cos_configs preferences, with the new count
        // included.
        context.getSharedPreferences("cos_configs", Context.MODE_PRIVATE).edit()
                .putString(config.fineExAdId, new Gson().toJson(config)).apply();
        FineAdManager.getInstance(context).updateCosInfo(config);
        // FLAG_ACTIVITY_NEW_TASK is added because the view's context need not be an Activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cosInfo.linkUrl))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
