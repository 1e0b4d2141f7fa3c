/*
 * RecyclerView adapter over an in-memory news list that can grow at either end, take an insertion
 * at a position, and drop entries. AdNewsItem entries get the merged ad layout and other items get
 * the news card. A position past the list end gets an empty layout. Only news cards receive item
 * data on bind, together with the showReward flag, and changing that flag rebinds the whole list.
 */
package news.buzzgo.app.page.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import news.buzzgo.app.R;
import news.buzzgo.app.data.network.entity.NewsItem;
import news.buzzgo.app.data.network.entity.NewsResult;
import news.buzzgo.core.ads.AdConfig;
import news.buzzgo.core.widget.BuzzGoNativeAdCardLayout;

public class NewsPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to every news card on bind.
     */
    private boolean showReward;
    private List<NewsItem> newsItems = new ArrayList<>();

    public NewsPagerAdapter(boolean showReward) {
        this.showReward = showReward;
    }

    /**
     * Prepends the items in their given order. Every existing position shifts, so a full refresh
     * is sent; null or empty input changes nothing.
     */
    public void addHeaderNews(List<NewsItem> newsItems) {
        if (newsItems == null || newsItems.isEmpty()) {
            return;
        }
        this.newsItems.addAll(0, newsItems);
        notifyDataSetChanged();
    }

    /**
     * Appends the items. For example, 10 existing items plus 5 new ones notify an insert at
     * positions 10 to 14, while an empty adapter gets a full refresh instead.
     */
    public void addFooterNews(List<NewsItem> newsItems) {
        int dataSize = this.newsItems.size();
        this.newsItems.addAll(newsItems);
        if (dataSize == 0) {
            notifyDataSetChanged();
        } else if (dataSize > 0 && newsItems.size() > 0) {
            notifyItemRangeInserted(dataSize, newsItems.size());
        }
    }

    /**
     * Accepts positions from 0 up to size, where size appends. A larger position returns false and
     * leaves the list unchanged.
     */
    public boolean insertNewsItem(int position, NewsItem newsItem) {
        if (position <= newsItems.size()) {
            newsItems.add(position, newsItem);
            notifyItemInserted(position);
            return true;
        }
        return false;
    }

    /**
     * A position at or above the list size is ignored.
     */
    public void removeNewsItem(int position) {
        if (newsItems != null && position < newsItems.size()) {
            newsItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Returns 0 for an empty list, the same value a card uses for "no item".
     */
    public int getFirstNewsId() {
        if (newsItems == null || newsItems.size() <= 0) {
            return 0;
        }
        return newsItems.get(0).getId();
    }

    public void setShowReward(boolean showReward) {
        this.showReward = showReward;
        notifyDataSetChanged();
    }

    /**
     * Returns -3 for ad entries, 101 for news and -2 past the list end. onCreateViewHolder maps
     * any type other than -3 and 101 to the empty layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (newsItems == null || position >= newsItems.size()) {
            return -2;
        }
        NewsItem newsItem = newsItems.get(position);
        if (newsItem instanceof AdNewsItem) {
            return -3;
        }
        return 101;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case -3:
                view = inflater.inflate(R.layout.news_item_ad_merged, parent, false);
                viewHolder = new AdViewHolder(view);
                break;
            case 101:
                view = inflater.inflate(R.layout.newsitem, parent, false);
                viewHolder = new NewsItemViewHolder(view);
                break;
            default:
                // The empty layout also uses AdViewHolder, which sets an ad id only if an ad card
                // is present.
                view = inflater.inflate(R.layout.news_item_none, parent, false);
                viewHolder = new AdViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Ad holders have nothing to bind per position, because their ad id is set once at creation.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewsItem newsItem = newsItems.get(position);
        if (holder instanceof NewsItemViewHolder) {
            ((NewsItemViewHolder) holder).bind(newsItem, showReward, position);
        }
    }

    @Override
    public int getItemCount() {
        if (newsItems == null) {
            return 0;
        }
        return newsItems.size();
    }

    /**
     * Finds the card by its newsItemView id and forwards each call to it, so the view with that id
     * must implement NewsItemView.
     */
    class NewsItemViewHolder extends RecyclerView.ViewHolder {
        private NewsItemView newsItemView;

        public NewsItemViewHolder(View itemView) {
            super(itemView);
            newsItemView = itemView.findViewById(R.id.newsItemView);
        }

        public void bind(NewsItem newsItem, boolean showReward, int position) {
            newsItemView.bindNewsItem(newsItem, showReward, position);
        }

        public int getNewsId() {
            return newsItemView.getNewsId();
        }

        public void destroy() {
            newsItemView.onDestroy();
        }

        public void showNewsItem(int newsId) {
            newsItemView.showNewsItem(newsId);
        }

        public void showRewardResult(int newsId, NewsResult newsResult) {
            newsItemView.showRewardResult(newsId, newsResult);
        }

    }

    /**
     * Gives the ad card, when the inflated layout has one, the news ad id.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
            BuzzGoNativeAdCardLayout adMergeLayout = itemView.findViewById(R.id.f_card_layout);
            if (adMergeLayout != null) {
                adMergeLayout.setFineAdId(AdConfig.getNewsAdId());
            }
        }
    }
}
