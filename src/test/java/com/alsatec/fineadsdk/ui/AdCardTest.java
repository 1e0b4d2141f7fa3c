package com.alsatec.fineadsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsatec.fineadsdk.FineAdLoader;
import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The ad cards, built as a layout builds them, showing ads the stub ad server configures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCardTest {
    private StubServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private final AdDialogListener listener = new AdDialogListener() {
        public void onAdClick(BaseFineAdEntity ad) { heard.add("click " + ad.title); }
        public void onAdDismiss(BaseFineAdEntity ad) { heard.add("dismiss"); }
        public void onAdLoad(BaseFineAdEntity ad) { heard.add("load " + ad.title); }
    };

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        server = new StubServer();
        FineAdManager.getInstance(ctx).trackEvent(ctx, server.baseUrl(), "test-agent", new String[]{"1001", "1005"}, 103);
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void adCardLoadsItsIdShowsTheAdInItsNetworksLayoutAndReportsClicks() {
        ADCardLayout card = new ADCardLayout(ctx, Robolectric.buildAttributeSet().build());
        card.setAdDialogListener(listener);
        card.setFineAdId("1001"); // a no-fill Facebook item first, then a Facebook native ad
        idle();
        assertEquals("Advertiser fb_native_1001", text(card, R.id.ad_title));
        assertEquals("Body of fb_native_1001", text(card, R.id.ad_text));
        View options = card.findViewById(R.id.ad_top_cover);
        assertNotNull(options);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) options.getLayoutParams())
                .getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        ((ViewGroup) card.getChildAt(0)).getChildAt(0).performClick(); // the card itself takes no click without setClickAll
        card.findViewById(R.id.ad_action).performClick();
        assertEquals(List.of("load Advertiser fb_native_1001", "click Advertiser fb_native_1001"), heard);

        BaseFineAdEntity[] mintegral = new BaseFineAdEntity[1];
        new FineAdLoader(ctx, "1001", 3, new AdListener2() {
            public void onFineAdLoadSuccess(List<BaseFineAdEntity> ads) { }
            public void onFineAdLoadSuccess(BaseFineAdEntity ad) { mintegral[0] = ad; }
            public void onFineAdLoadError(BaseFineAdEntity ad, FineAdError error) { }
            public void onFineAdClick(BaseFineAdEntity ad) { }
        }).loadNetAd();
        idle();
        heard.clear();
        card.setClickAll(true);
        card.setFineAdEntity(mintegral[0]);
        assertNotNull(card.findViewById(R.id.ad_icon));
        card.findViewById(R.id.ad_text).performClick();
        assertEquals(List.of("load App mtg_native_1001#1", "click App mtg_native_1001#1"), heard);
    }

    @Test
    public void nativeBannerCardShowsANativeBannerAd() {
        NativeBannerCardLayout card = new NativeBannerCardLayout(ctx, Robolectric.buildAttributeSet().build());
        card.setAdDialogListener(listener);
        card.setClickAll(true);
        card.setFineAdId("1005");
        idle();
        assertEquals("Install", text(card, R.id.ad_action));
        card.findViewById(R.id.ad_title).performClick();
        assertEquals(List.of("load Advertiser fb_native_banner_1005", "click Advertiser fb_native_banner_1005"), heard);
    }
}
