/*
 * Binds NewsItemLayout cards inflated from the newsitem layout to items the stub server returns,
 * then advances the main looper's clock to check the read countdown, the reward label and the
 * read-more link. The test object registers on EventBus's default bus and records each
 * MessageEvent. An event with message id 24 is stored as its obj, the item that was read, so
 * assertions can compare news items directly. The countdown is checked on both sides of 6 s after
 * a bind or a showNewsItem call.
 */
package news.buzzgo.app.page.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import news.buzzgo.app.AppApplication;
import news.buzzgo.app.AppTestBase;
import news.buzzgo.app.R;
import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.source.h5.BuzzGoWebViewActivity;
import news.buzzgo.core.user.MessageEvent;

/** A news card: its reading countdown, its reward label and its read-more link. */
@RunWith(RobolectricTestRunner.class)
public class NewsItemLayoutTest extends AppTestBase {
    private final List<Object> read = new ArrayList<>();

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        read.add(event.getMessageId() == 24 ? event.obj : event);
    }

    private NewsItemLayout card(Activity activity, NewsItem item, int position) {
        // The card is inflated with a null parent and stays outside any window. bindNewsItem's
        // true argument enables rewards, as the recycled-card test shows.
        NewsItemLayout card = (NewsItemLayout) LayoutInflater.from(activity).inflate(R.layout.newsitem, null);
        card.bindNewsItem(item, true, position);
        return card;
    }

    private void idle(long millis) {
        // idleFor advances the looper's clock, so delayed posts due within that span run without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aCardReadToTheEndIsPostedAndShowsItsReward() {
        List<NewsItem> news = AppApplication.getInstance().getBuzzGoServerData().getNewsItems("en_US", "entertainment").blockingFirst();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
        NewsItemLayout first = card(activity, news.get(0), 0);
        NewsItemLayout second = card(activity, news.get(1), 1);
        // At 5.8 s nothing is posted, and 200 ms more reaches 6 s. Only the card at position 0
        // counts from its bind; the card at position 1 waits for showNewsItem.
        idle(5_800);
        assertTrue(read.isEmpty());
        idle(200);
        assertEquals("the first page counts down on its bind", List.of(news.get(0)), read);

        // A showNewsItem call carrying an id the card does not hold starts no countdown, so read
        // still has one entry after 6 s.
        second.showNewsItem(news.get(0).getId());
        idle(6_000);
        assertEquals("a call for another id is ignored", 1, read.size());
        second.showNewsItem(news.get(1).getId());
        idle(6_000);
        assertEquals(news.get(1), read.get(1));
        EventBus.getDefault().unregister(this);

        NewsResult result = new NewsResult();
        result.setNewsId(news.get(0).getId());
        result.setRewardCoin(10);
        // The result names the first item's id, so only the card bound to that item shows "+10"
        // and the other card's label stays empty.
        second.showRewardResult(result.getNewsId(), result);
        first.showRewardResult(result.getNewsId(), result);
        assertEquals("", ((TextView) second.findViewById(R.id.reward_text)).getText().toString());
        assertEquals("+10", ((TextView) first.findViewById(R.id.reward_text)).getText().toString());
    }

    @Test
    public void aRecycledCardCountsForTheItemItNowShows() {
        List<NewsItem> news = AppApplication.getInstance().getBuzzGoServerData().getNewsItems("en_US", "entertainment").blockingFirst();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
        NewsItemLayout card = (NewsItemLayout) LayoutInflater.from(activity).inflate(R.layout.newsitem, null);
        // A bind with rewards off starts no countdown. Binding the same item again with rewards on
        // starts one, so exactly one read is posted after 6 s.
        card.bindNewsItem(news.get(0), false, 0);
        card.bindNewsItem(news.get(0), true, 0); // the day's status turns rewards on
        idle(6_000);
        assertEquals(List.of(news.get(0)), read);

        // A rebind at position 2 starts nothing by itself. showNewsItem with the new id starts the
        // countdown, and the card posts the item it now holds, not the one it held before.
        card.bindNewsItem(news.get(1), true, 2);
        card.showNewsItem(news.get(1).getId());
        idle(6_000);
        assertEquals(List.of(news.get(0), news.get(1)), read);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void readMoreOpensTheArticleWithTheWebPageAd() throws Exception {
        NewsItem item = AppApplication.getInstance().getBuzzGoServerData().getNewsItems("en_US", "entertainment").blockingFirst().get(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The read-more link starts the web-view activity. Building that activity from the same
        // intent must load the article URL for the item's id and show its title.
        card(activity, item, 3).findViewById(R.id.read_more_link).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuzzGoWebViewActivity.class.getName(), started.getComponent().getClassName());
        BuzzGoWebViewActivity page = Robolectric.buildActivity(BuzzGoWebViewActivity.class, started).setup().get();
        assertEquals(server.baseUrl() + "news/article?id=" + item.getId(),
                shadowOf((WebView) page.findViewById(news.buzzgo.core.R.id.web_view)).getLastLoadedUrl());
        assertEquals(item.getTitle(), ((TextView) page.findViewById(news.buzzgo.core.R.id.web_title)).getText().toString());
        ViewGroup ad = page.findViewById(news.buzzgo.core.R.id.web_ad_card);
        // The ad card is filled asynchronously, so the test waits until its first child is the
        // TextView the ad SDK renders here.
        await(() -> ad.getChildAt(0) instanceof TextView);
        assertEquals("Ad fb_banner_" + AdConfig.getWebPageAdId(), ((TextView) ad.getChildAt(0)).getText().toString());
    }
}
