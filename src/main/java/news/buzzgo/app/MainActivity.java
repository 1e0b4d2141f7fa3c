/*
 * Ties the news feed to its presenter and to the event bus. onCreate sets up a list that snaps one
 * page at a time, registers for events and asks the presenter for the user's status and the first
 * news; the results come back through the NewsView methods. When scrolling stops, the fully
 * visible page starts its countdown. A message 24 that carries a NewsItem is posted through the
 * presenter, and its reward result goes to every attached page and to the coin total.
 */
package news.buzzgo.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.debug.log.AppLog;
import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.app.data.network.entity.NewsStatus;
import news.buzzgo.app.page.news.AdNewsItem;
import news.buzzgo.app.page.news.NewsItemView;
import news.buzzgo.app.page.news.NewsPagerAdapter;
import news.buzzgo.app.page.news.NewsPresenter;
import news.buzzgo.app.page.news.NewsPresenterImpl;
import news.buzzgo.app.page.news.NewsRepositoryImpl;
import news.buzzgo.app.page.news.NewsView;
import news.buzzgo.app.page.news.ShowGuideFragment;
import news.buzzgo.core.device.AppInstallChecker;
import news.buzzgo.core.share.UserManager;
import news.buzzgo.core.source.main.BaseMainActivity;
import news.buzzgo.core.user.MessageEvent;
import news.buzzgo.core.user.User;
import news.buzzgo.core.util.PrefsUtils;

/**
 * The main screen: the account card, the news feed (one news page at a time, an ad page after every
 * three), the banner and the promo views. A news page read to the end is posted for its reward.
 */
public class MainActivity extends BaseMainActivity implements NewsView {

    /**
     * The number of news pages before each ad page; putNewsItems inserts one ad after every third
     * item of a batch.
     */
    private static final int NEWS_PER_AD = 3;

    private RecyclerView newsList;
    private TextView noticeText;
    private NewsPagerAdapter adapter;
    private NewsPresenter presenter;
    /**
     * Set by the first non-empty batch, so the banner rebind and the guide check happen at most
     * once per activity.
     */
    private boolean contentShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindMainLayout();

        noticeText = findViewById(R.id.news_notice);
        newsList = findViewById(R.id.news_list);
        newsList.setLayoutManager(new LinearLayoutManager(this));
        // PagerSnapHelper makes every fling settle on exactly one page.
        new PagerSnapHelper().attachToRecyclerView(newsList);
        // The adapter starts from the registration state at creation; putUserNewsStatus later sets
        // the reward flag from the server's counts.
        adapter = new NewsPagerAdapter(UserManager.getInstance().isRegistered());
        newsList.setAdapter(adapter);
        newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once a scroll or snap has fully stopped, so pages passed during a
                // fling never start counting.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    showCurrentNews();
                }
            }
        });

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        presenter = new NewsPresenterImpl(this, NewsRepositoryImpl.getInstance());
        presenter.requestUserStatus();
        presenter.requestNewsItems();
        requestContactsPermission(this);
    }

    private void bindMainLayout() {
        setMainLayoutId(R.id.main_card_layout, R.id.main_banner, R.id.main_cos_icon, R.id.main_cos_card, R.id.main_cos_float);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Only the pages currently attached to the list are told to clean up.
        for (int i = 0; i < newsList.getChildCount(); i++) {
            View child = newsList.getChildAt(i);
            if (child instanceof NewsItemView) {
                ((NewsItemView) child).onDestroy();
            }
        }
        super.onDestroy();
    }

    /** The page the feed rests on starts its reading countdown. */
    private void showCurrentNews() {
        // Nothing starts unless a page is fully visible and its view is a NewsItemView, so ad
        // pages are skipped.
        int position = ((LinearLayoutManager) newsList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        RecyclerView.ViewHolder holder = newsList.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView instanceof NewsItemView) {
            NewsItemView item = (NewsItemView) holder.itemView;
            item.showNewsItem(item.getNewsId());
        }
    }

    /** A news page read to the end (NewsItemLayout's countdown) is posted for its reward. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Every other message id and payload type is ignored.
        if (event.getMessageId() == 24 && event.obj instanceof NewsItem) {
            presenter.postNewsView(((NewsItem) event.obj).getId());
        }
    }

    @Override
    public void putNewsItemResult(NewsResult newsResult) {
        // Every attached page receives the result together with its news id.
        for (int i = 0; i < newsList.getChildCount(); i++) {
            View child = newsList.getChildAt(i);
            if (child instanceof NewsItemView) {
                ((NewsItemView) child).showRewardResult(newsResult.getNewsId(), newsResult);
            }
        }
        // The coin total is updated once per result, not once per page.
        updateUserCoin(newsResult.getRewardCoin());
    }

    @Override
    public void showPostNewsItemResultError() {
        Toast.makeText(this, R.string.news_post_result_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void putNewsItems(List<NewsItem> newsItems) {
        // A null or empty batch changes nothing, and any notice stays on screen.
        if (newsItems == null || newsItems.isEmpty()) {
            return;
        }
        List<NewsItem> page = new ArrayList<>();
        for (NewsItem item : newsItems) {
            page.add(item);
            // An ad goes in whenever the page size reaches 3 mod 4. For example, seven items give
            // N N N A N N N A N. The count restarts with each batch, so a batch of two adds no ad
            // at all.
            if (page.size() % (NEWS_PER_AD + 1) == NEWS_PER_AD) {
                page.add(new AdNewsItem());
            }
        }
        // Any notice, such as no network or finished, is hidden once news arrive.
        noticeText.setVisibility(View.GONE);
        // Appended to the end of the feed, so the pages already there stay in place.
        adapter.addFooterNews(page);
        if (!contentShown) {
            contentShown = true;
            // On a first start the ad and promo configs arrive with the start's requests, after
            // onCreate bound the banner and promo views: bind them again if nothing showed then.
            if (((ViewGroup) findViewById(R.id.main_banner)).getChildCount() == 0) {
                bindMainLayout();
            }
            // The guide shows while first_content_show in app_prefs is unset or true, since the
            // default read here is true.
            if (PrefsUtils.getBoolean(this, "app_prefs", "first_content_show", true)) {
                ShowGuideFragment.newInstance().show(getSupportFragmentManager(), "show_guide");
            }
        }
    }

    /** Rewards show while the day's limit is not reached. */
    @Override
    public void putUserNewsStatus(NewsStatus result) {
        AppLog.info("putUserNewsStatus, " + result);
        // For example, 4 read out of a limit of 5 shows rewards, while 5 out of 5 hides them.
        adapter.setShowReward(result.getTodayNewsCount() < result.getDailyLimit());
    }

    @Override
    public void showNewsFinish() {
        showNotice(R.string.news_finish);
    }

    @Override
    public boolean isNetWorkEnable() {
        return AppInstallChecker.isNetworkAvailable(this);
    }

    @Override
    public void showNetWorkUnable() {
        showNotice(R.string.news_network_unavailable);
    }

    private void showNotice(int textRes) {
        // The notice is hidden again only when a non-empty batch arrives.
        noticeText.setText(textRes);
        noticeText.setVisibility(View.VISIBLE);
    }

    /** A new sign-in asks for the user's news status again, which turns the rewards on. */
    @Override
    public void onSocialSuccess(User user) {
        super.onSocialSuccess(user);
        presenter.requestUserStatus();
    }
}
