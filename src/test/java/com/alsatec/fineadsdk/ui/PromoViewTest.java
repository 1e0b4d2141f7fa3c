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

        FineIcon[] views = {new FineIcon(app, Robolectric.buildAttributeSet().build()),
                new FineLargeCard(app, Robolectric.buildAttributeSet().build()),
                new FineFloatButton(app, Robolectric.buildAttributeSet().build())};
        List<JsonObject> actions = AdServerArea.of(server).userActions;
        for (int i = 0; i < views.length; i++) {
            FineIcon view = views[i];
            String offer = "51" + (i + 1);
            view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
            view.setCosId("7777"); // no config
            assertEquals(View.GONE, view.getVisibility());
            view.setCosId("901" + (i + 1));
            assertEquals(View.VISIBLE, view.getVisibility());
            await(() -> view.getDrawable() != null);
            assertTrue(AdServerArea.of(server).promoFetched.contains("promo/" + offer + ".png"));

            view.performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(server.baseUrl() + "promo/" + offer, opened.getDataString());
            assertEquals(i + 1, actions.size());
            assertEquals(offer, actions.get(i).get("adId").getAsString());
            assertEquals(1, actions.get(i).get("actionType").getAsInt());
        }
    }
}
