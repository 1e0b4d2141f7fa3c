/*
 * Tests the main screen on top of AppTestBase: the feed's first page and inserts, the offline
 * notice, coins for reading, the day's read limit, the earn button and the one-time guide. Helpers
 * start the screen and wait on the feed or on log lines. Others read texts from page views by id
 * and step the main looper through the reading countdown. Several tests start the screen twice and
 * rely on preferences or server state kept between the two starts.
 */
package news.buzzgo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.page.news.AdNewsItem;
import news.buzzgo.app.page.news.NewsPagerAdapter;
import news.buzzgo.app.page.news.ShowGuideFragment;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.source.h5.BuzzGoWebViewActivity;
import news.buzzgo.core.util.PrefsUtils;
import stubserver.Accounts;

/** The main screen as the app starts it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /** Starts the main screen and waits for the feed. */
    private MainActivity start() throws Exception {
        MainActivity activity = startMain();
        RecyclerView feed = activity.findViewById(R.id.news_list);
        await(() -> feed.getChildCount() > 0);
        return activity;
    }

    /**
     * Also waits for the day's status. It rebinds the pages, which clears a reward already shown:
     * on a device it lands long before a page is read, but here the countdown runs in no time.
     */
    private MainActivity startSignedIn() throws Exception {
        // Counts the status logs before the start, so only a status arriving after it ends the
        // wait.
        long statuses = statusesShown();
        MainActivity activity = start();
        await(() -> statusesShown() > statuses);
        return activity;
    }

    private static long statusesShown() {
        // The number of BuzzGo log lines that start with putUserNewsStatus serves as the number of
        // statuses shown.
        return ShadowLog.getLogsForTag("BuzzGo").stream().filter(log -> log.msg.startsWith("putUserNewsStatus")).count();
    }

    private static AppApplication App() {
        return AppApplication.getInstance();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View page(MainActivity activity, int position) {
        RecyclerView feed = activity.findViewById(R.id.news_list);
        // Works only for a position whose holder is laid out; for any other position
        // findViewHolderForAdapterPosition gives null and this throws.
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper for the reading countdown, until the page shows its reward. */
    private static String reward(View page) throws Exception {
        // 5.9 s of looper time runs the countdown without waiting for it in real time. The wait
        // then ends once the reward text starts with a plus sign.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_900));
        await(() -> text(page, R.id.reward_text).startsWith("+"));
        return text(page, R.id.reward_text);
    }

    @Test
    public void startShowsTheFeedWithAdSlotsOrTheNetworksNotice() throws Exception {
        MainActivity activity = start();
        View first = page(activity, 0);
        assertEquals("City orchestra opens its winter season with a free open-air concert", text(first, R.id.news_title));
        assertEquals("Maya Reed", text(first, R.id.news_author));
        assertEquals("2026-12-14", text(first, R.id.news_date));
        RecyclerView feed = activity.findViewById(R.id.news_list);
        // Among the news pages, position 3 holds a different view type, -3.
        assertEquals(-3, feed.getAdapter().getItemViewType(3));
        List<String> inserted = new ArrayList<>();
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { inserted.add(start + "+" + count); }
        });
        int pages = feed.getAdapter().getItemCount();
        // Appending two items is reported as one range at the old end, and inserting at 1 as one
        // item at 1. With 10 pages that gives 10+2, then 1+1.
        activity.putNewsItems(List.of(new NewsItem(), new NewsItem()));
        ((NewsPagerAdapter) feed.getAdapter()).insertNewsItem(1, new AdNewsItem());
        assertEquals(List.of(pages + "+2", "1+1"), inserted);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_banner).getVisibility());

        // With no active network, a second start shows the network notice instead of the feed.
        shadowOf((ConnectivityManager) App().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = startMain();
        assertEquals(activity.getString(R.string.news_network_unavailable), text(activity.getWindow().getDecorView(), R.id.news_notice));
    }

    @Test
    public void aPageReadToItsEndEarnsItsCoinsOnceAndPagingStartsTheNext() throws Exception {
        login();
        int coins = UserManager.getInstance().getBaseUser().getCoins();
        MainActivity activity = startSignedIn();
        assertEquals("+10", reward(page(activity, 0)));
        // A fully read page adds 10 coins both to the app's user and to the stub server's account
        // behind the same token.
        assertEquals(coins + 10, UserManager.getInstance().getBaseUser().getCoins());
        assertEquals(coins + 10, Accounts.of(server).userByToken(UserManager.getInstance().getToken()).coins);

        RecyclerView feed = activity.findViewById(R.id.news_list);
        // A second of looper time lets the scroll finish, so the next page's countdown can run.
        feed.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000));
        assertEquals("+10", reward(page(activity, 1)));

        assertEquals("a second read of a news earns nothing", "+0", reward(page(startSignedIn(), 0)));
        // Only 20 more coins in all: re-reading the first page added nothing.
        assertEquals(coins + 20, UserManager.getInstance().getBaseUser().getCoins());
    }

    @Test
    public void atTheDaysLimitTheFeedEnds() throws Exception {
        login();
        for (int id = 1001; id <= 1005; id++) {
            // blockingFirst waits for each post, so the five results are on the server before the
            // screen starts and its feed reports the day's limit.
            App().getBuzzGoServerData().postNewsResult(id).blockingFirst();
        }
        MainActivity activity = startMain();
        TextView notice = activity.findViewById(R.id.news_notice);
        await(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.news_finish), notice.getText().toString());
    }

    @Test
    public void theEarnButtonOpensTheEarningCentreOrLogin() throws Exception {
        // Written to app_prefs before the screen starts, so it is already in place when the button
        // is first pressed.
        PrefsUtils.putBoolean(App(), "app_prefs", "first_open_earn_center", false);
        MainActivity activity = start();
        View earn = activity.findViewById(news.buzzgo.core.R.id.btn_earn_action);
        earn.performClick();
        // While signed out, the button asks for Google sign-in for a result.
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        login();
        earn.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Once signed in, the same button opens the web view on the server's news/center page.
        assertEquals(BuzzGoWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.baseUrl() + "news/center", started.getStringExtra("url"));
    }

    @Test
    public void theFirstContentShowsTheGuideOnce() throws Exception {
        MainActivity activity = start();
        // The guide is added after the first content shows, so one more idle is needed before
        // looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShowGuideFragment guide = (ShowGuideFragment) activity.getSupportFragmentManager().findFragmentByTag("show_guide");
        assertNotNull(guide);
        guide.getRootView().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        // After its root was clicked, the second start in the same test shows no guide.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("show_guide"));
    }
}
