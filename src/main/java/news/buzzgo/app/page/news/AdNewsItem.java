/*
 * Marks an ad slot in the news list; its id is -100.
 */
package news.buzzgo.app.page.news;

import news.buzzgo.app.data.network.entity.NewsItem;

public class AdNewsItem extends NewsItem {
    public AdNewsItem() {
        super();
        this.setId(-100);
    }
}
