/*
 * Shows one news item as a card and runs a reward countdown for it. bindNewsItem fills the text,
 * date and cover, and resets the reward badge and progress bar. It starts the countdown at once
 * only for position 0 with rewards shown; other cards start when showNewsItem is called with their
 * item's id. When the countdown ends, the card posts a MessageEvent with id 24 carrying the item
 * on the default EventBus. showRewardResult then writes the coin amount into the badge, and
 * onDestroy stops the timer.
 */
package news.buzzgo.app.page.news;

import app.debug.log.AppLog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Locale;

import news.buzzgo.app.R;
import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.glide.ImageLoader;
import news.buzzgo.core.source.h5.BuzzGoWebViewActivity;
import news.buzzgo.core.user.MessageEvent;
import news.buzzgo.core.util.ScreenInfo;
import news.buzzgo.core.widget.BuzzGoNativeAdCardLayout;
import news.buzzgo.core.widget.RoundProgressBar;
import org.greenrobot.eventbus.EventBus;

public class NewsItemLayout extends FrameLayout implements View.OnClickListener, NewsItemView, BuzzGoNativeAdCardLayout.AdStatusListener {

    /**
     * The running reward timer, or null. startCountDown, bindNewsItem and onDestroy all read and
     * clear it.
     */
    CountDownTimer countDownTimer;
    private ImageView coverImage;
    private TextView titleText;
    private TextView descriptionText;
    private TextView authorText;
    private TextView dateText;
    private TextView readMoreText;
    private RoundProgressBar progressBar;
    private TextView rewardText;
    private BuzzGoNativeAdCardLayout adCardLayout;
    private View adContainer;
    private View footerView;
    /**
     * The bound item, or null before the first bind, in which case getNewsId returns 0.
     */
    private NewsItem newsItem;
    /**
     * Gates startCountDown, and every bind overwrites it.
     */
    private boolean showReward=true;
    private int position = -1;

    public NewsItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The ad card calls this when its ad shows or hides. It sets a 102 dp bottom margin on the ad
     * container while an ad shows, and a zero margin otherwise.
     */
    @Override
    public void onAdStatusChanged(boolean show) {
        if (adContainer != null) {
            AppLog.info("onAdShow, show:" + show);
            // The cast holds only while the container's parent is a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            if (show) {
                layoutParams.bottomMargin = ScreenInfo.dpToPx(102.0F);
            } else {
                layoutParams.bottomMargin = 0;
            }
            adContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Posts message id 24 with an empty text and the bound item, so any EventBus subscriber to
     * that id learns the countdown for this item ended.
     */
    private void sendTimeoutResult() {
        AppLog.debug("sendTimeoutResult, id:" + newsItem.getId());
        MessageEvent event = new MessageEvent("");
        event.setMessageId(24);
        event.setObj(newsItem);
        EventBus.getDefault().post(event);
    }

    /**
     * Only the card bound to the given id starts its 5900 ms countdown; cards holding other items
     * ignore the call.
     */
    @Override
    public void showNewsItem(int newsId) {
        AppLog.verbose("onShowNewsItem, position:" + position + ", newsId:" + newsId + ", newsItem:" + newsItem);
        if (newsItem != null && newsId == newsItem.getId()) {
            AppLog.info("onShowNewsItem, countDown");
            startCountDown(5900);
        }
    }

    /**
     * For example, a result with rewardCoin 20 shows "+20". The color has alpha zero, so it
     * replaces the green corner background set at bind with a transparent one.
     */
    @Override
    public void showRewardResult(int newsId, NewsResult newsResult) {
        if (newsItem != null && newsId == newsItem.getId()) {
            rewardText.setText("+" + String.valueOf(newsResult.getRewardCoin()));
            rewardText.setBackgroundColor(0x00FFFFFF);
        }
    }

    /**
     * Views are reused, so every visible part is reset here rather than assumed blank.
     */
    @Override
    public void bindNewsItem(NewsItem newsItem, boolean showReward, int position) {
        AppLog.info("bindNewsItem, newsItem:" + newsItem + ", position:" + position + ", showReward:" + showReward);

        titleText.setText(newsItem.getTitle());
        descriptionText.setText(newsItem.getDescription());

        if (!TextUtils.isEmpty(newsItem.getAuthor())) {
            authorText.setText(newsItem.getAuthor());
            authorText.setVisibility(VISIBLE);
        } else {
            authorText.setVisibility(GONE);
        }
        if (newsItem.getPublishDate() != null) {
            // Year-month-day digits with the English locale, so the device locale does not change
            // the digits.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH);
            dateText.setText(simpleDateFormat.format(newsItem.getPublishDate()));
        } else {
            dateText.setText("");
        }

        if (!TextUtils.isEmpty(newsItem.getImageUrl())) {
            // The callbacks only log, and the placeholder color shows until the image arrives.
            ImageLoader.loadImage(coverImage.getContext(), coverImage, newsItem.getImageUrl(),
                    new ImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess(String url, Object resource) {
                            AppLog.info("properMediaPreview loadSucessed");
                        }

                        @Override
                        public void onFail(String url) {
                            AppLog.debug("loadFail");
                        }
                    },
                    R.color.news_picture_placeholder);
        }
        // INVISIBLE keeps the footer's space, so the card height is the same with or without
        // rewards.
        if (!showReward) {
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
        coverImage.setImageDrawable(null);

        // Clears any "+N" and transparent background that showRewardResult left for a previous
        // item.
        rewardText.setText("");
        rewardText.setBackgroundResource(R.drawable.corner_green);

        progressBar.setProgress(0);

        // A card rebound to another item drops the timer it ran for the last one.
        if (countDownTimer != null && getNewsId() != newsItem.getId()) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The item is assigned only after the timer check above, which compares against the
        // previous item's id.
        this.newsItem = newsItem;
        this.showReward = showReward;
        this.position = position;
        // Only the first position starts on bind; the rest wait for showNewsItem. A timer kept for
        // the same id makes startCountDown return at once.
        if (position == 0 && showReward) {
            startCountDown(5900);
        }
        adCardLayout.setFineAdId(AdConfig.getNewsAdId());


    }
    /**
     * At most one timer per view: an existing timer blocks a restart until onDestroy, or a bind to
     * another item, clears it.
     * The bar's max is the timeout in ms, and it ticks every 100 ms.
     */
    protected void startCountDown(int timeout) {
        if (countDownTimer != null) {
            return;
        }

        // Checked after the timer test, so a card bound with rewards hidden never creates a timer.
        if (!showReward) {
            return;
        }

        // For example, a timeout of 5900 gives a bar max of 5900 and roughly 59 ticks.
        progressBar.setMax(timeout);
        countDownTimer = new MyCountDownTimer(timeout, 100);
        countDownTimer.start();
    }


    /**
     * 0 stands for "no item bound".
     */
    @Override
    public int getNewsId() {
        if (newsItem == null) {
            return 0;
        }
        return newsItem.getId();
    }

    /**
     * Footer clicks also arrive here. Only the read-more link acts: it opens the item's url in the
     * web activity with the web-page ad id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.read_more_link) {
            // Expects bindNewsItem to have run, since newsItem supplies the url and title.
            BuzzGoWebViewActivity.startWebActivityShowAds(getContext(), newsItem.getUrl(), newsItem.getTitle(), AdConfig.getWebPageAdId());
        }
    }

    /**
     * Cancelling the timer stops any later timeout event for this card; the cover drawable is
     * dropped too.
     */
    @Override
    public void onDestroy() {
        AppLog.verbose("onDestroy");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
        }
    }

    /**
     * Every other method uses these fields, so the inflated layout must contain all of these ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = findViewById(R.id.news_picture);
        titleText = findViewById(R.id.news_title);
        descriptionText = findViewById(R.id.news_description);
        authorText = findViewById(R.id.news_author);
        dateText = findViewById(R.id.news_date);
        readMoreText = findViewById(R.id.read_more_link);
        readMoreText.setOnClickListener(this);
        progressBar = findViewById(R.id.detail_progress);
        rewardText = findViewById(R.id.reward_text);
        adContainer = findViewById(R.id.ad_container);
        adCardLayout = findViewById(R.id.f_card_layout);
        // Makes this card receive onAdStatusChanged.
        adCardLayout.setADStatusListener(this);
        // Tall screens have room for more lines of text.
        if (ScreenInfo.isTallScreen()) {
            titleText.setMaxLines(8);
            descriptionText.setMaxLines(10);
        }
        footerView = findViewById(R.id.footer_layout);
        footerView.setOnClickListener(this);
    }
    /**
     * Moves the progress bar from zero to full, then posts the timeout.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总时长
         * @param countDownInterval 时间间隔
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Sets the bar to full, matching the 5900 max that startCountDown sets for the 5900
            // timeout both callers pass.
            progressBar.setProgress(5900);
            sendTimeoutResult();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Progress is the elapsed time; for example, 3000 ms left gives 5900 - 3000 = 2900.
            progressBar.setProgress(5900 - (int) millisUntilFinished);
        }
    }

}
