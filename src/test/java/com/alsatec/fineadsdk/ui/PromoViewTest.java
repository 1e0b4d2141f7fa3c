/*
 * Checks the FineIcon promo view against the stub ad server through AdTestBase. An unknown cos id
 * hides the view, and a known one shows it and fetches its image. A click then opens the offer's
 * link in a view intent and reports a click action to the server.
 */
package com.alsatec.fineadsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import news.buzzgo.core.App;
import news.buzzgo.core.ads.AdTestBase;
import stubserver.AdServerArea;

/** The promo views show, open and report the offers of their cos ids from the stub ad server. */
@RunWith(RobolectricTestRunner.class)
public class PromoViewTest extends AdTestBase {

    @Test
    public void promoViewsShowTheirOfferOpenItsLinkAndReportTheClick() throws Exception {
        App app = initAds();

        // FineLargeCard and FineFloatButton are FineIcons: one view takes the path for all three
        FineIcon view = new FineIcon(app, Robolectric.buildAttributeSet().build());
        view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        view.setCosId("7777"); // no config
        assertEquals(View.GONE, view.getVisibility());
        view.setCosId("9011");
        assertEquals(View.VISIBLE, view.getVisibility());
        // The image arrives asynchronously, so the test waits for a drawable before checking that
        // the stub served promo/511.png.
        await(() -> view.getDrawable() != null);
        assertTrue(AdServerArea.of(server).promoFetched.contains("promo/511.png"));

        view.performClick();
        // The click starts an ACTION_VIEW activity for the offer's link, which Robolectric records
        // instead of opening.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "promo/511", opened.getDataString());
        List<JsonObject> actions = AdServerArea.of(server).userActions;
        assertEquals(1, actions.size());
        // Both the link and the reported adId come from offer 511 of cos 9011, and a click reports
        // action type 1.
        assertEquals("511", actions.get(0).get("adId").getAsString());
        assertEquals(1, actions.get(0).get("actionType").getAsInt());
    }
}
