/*
 * Runs NewsPresenterImpl with NewsRepositoryImpl against the stub server and records every
 * NewsView callback in heard, in call order. next() waits until heard holds more entries than have
 * been read, then returns the oldest unread one. Each assertion therefore consumes exactly one
 * callback, and a skipped next() shifts every later read by one. The tests cover the feed's
 * language and the reward rules for guests, repeat reads, unknown ids and the daily limit.
 */
package news.buzzgo.app.page.news;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import news.buzzgo.app.AppTestBase;
import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.app.data.network.entity.NewsStatus;
import news.buzzgo.core.prefs.LanguageSettings;
import news.buzzgo.core.util.AppHelper;

/** The presenter's rules over the stub server's news API, heard through a NewsView. */
@RunWith(RobolectricTestRunner.class)
public class NewsPresenterTest extends AppTestBase {
    private final List<Object> heard = new ArrayList<>();
    private final NewsView view = new NewsView() {
        public boolean isNetWorkEnable() { return true; }
        public void showNetWorkUnable() { heard.add("network"); }
        public void showPostNewsItemResultError() { heard.add("error"); }
        public void putNewsItemResult(NewsResult r) { heard.add(r); }
        // A null list is recorded as the string "no items" so it can be asserted by equality like
        // the other markers.
        public void putNewsItems(List<NewsItem> items) { heard.add(items == null ? "no items" : items); }
        public void putUserNewsStatus(NewsStatus status) { heard.add(status); }
        public void showNewsFinish() { heard.add("finish"); }
    };
    private final NewsPresenter presenter = new NewsPresenterImpl(view, NewsRepositoryImpl.getInstance());

    /**
     * Index of the next unread entry in heard; only next() advances it.
     */
    private int read;

    /** The next thing the view heard, in order. */
    private Object next() throws Exception {
        await(() -> heard.size() > read);
        return heard.get(read++);
    }

    @Test
    public void theFeedHoldsTheUsersLanguage() throws Exception {
        // The language type is set before the request, and the feed for hi_IN holds a single item,
        // id 2001.
        LanguageSettings.getInstance().setLanguageType(AppHelper.getRegionType("hi_IN"));
        presenter.requestNewsItems();
        List<?> items = (List<?>) next();
        assertEquals(1, items.size());
        assertEquals(2001, ((NewsItem) items.get(0)).getId());
    }

    @Test
    public void aReadIsRewardedOnceAndTheDayEndsAtItsLimit() throws Exception {
        // Before login, a read reports the error callback instead of a result.
        presenter.postNewsView(1001);
        assertEquals("a guest earns nothing", "error", next());

        login();
        presenter.postNewsView(1001);
        assertEquals(10, ((NewsResult) next()).getRewardCoin());
        // A repeat read of 1001 still returns a result, with 0 coins and today's count -1. An
        // unknown id such as 99 returns the error callback.
        presenter.postNewsView(1001);
        NewsResult again = (NewsResult) next();
        assertEquals(1001, again.getNewsId());
        assertEquals(0, again.getRewardCoin());
        assertEquals(-1, again.getTodayNewsCount());
        presenter.postNewsView(99);
        assertEquals("error", next());

        // Reads of 1002 to 1005 bring the day's count to 5, 1001 plus four. At that count the feed
        // request yields a null list followed by the finish callback.
        for (int id = 1002; id <= 1005; id++) {
            presenter.postNewsView(id);
            next();
        }
        presenter.requestUserStatus();
        assertEquals(5, ((NewsStatus) next()).getTodayNewsCount());
        presenter.requestNewsItems();
        assertEquals("no items", next());
        assertEquals("finish", next());
    }
}
