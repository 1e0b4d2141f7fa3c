package news.buzzgo.app.page.news;

/**
 * Actions the news screen starts. Results come back through NewsView.
 */
public interface NewsPresenter {
    void postNewsView(int newsId);

    void requestUserStatus();

    void requestNewsItems();
}
