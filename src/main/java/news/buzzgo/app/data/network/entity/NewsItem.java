/*
 * A plain bean for one article. Only id has a setter, so the other fields can be filled only by
 * reflection (a JSON mapper, for example) or keep their defaults.
 */
package news.buzzgo.app.data.network.entity;

import java.util.Date;

/**
 * One news article of the news API's list.
 */
public class NewsItem {
    private int id;
    private String title;
    private String description;
    private String author;
    private Date publishDate;
    private String imageUrl;
    private String url;

    /**
     * The empty constructor lets a reflective mapper create an instance before filling its fields.
     */
    public NewsItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Prints only id and title, so log lines stay short whatever the description holds.
        return "NewsItem{id=" + id + ", title='" + title + "'}";
    }
}
