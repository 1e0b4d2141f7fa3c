/*
 * Holds the display fields of one loaded ad (texts, image URLs, size and type codes) next to the
 * wrapped network ad of type T. A click on a view that uses this entity as its listener goes to
 * the subclass's performClick. Subclasses fill the fields from the wrapped ad in setOriEntity and
 * describe it for toString through describeEntity. Each instance gets a random UUID as eventId
 * when it is constructed.
 */
package com.alsatec.fineadsdk.entities;

import android.view.View;

import java.util.UUID;

public abstract class BaseFineAdEntity<T> implements View.OnClickListener {
    public Object adObject;
    public String eventId;
    public String title = "";
    public String subTitle = "";
    public String describe = "";
    public String logoUrl = "";
    public String posterUrl = "";
    public String rating = "";
    public String action = "";
    public String price = "";
    /**
     * 广告宽
     */
    public int width = 0;
    /**
     * 广告高
     */
    public int height = 0;
    public long time = 0;
    /**
     * 广告类型
     */
    public int adType = 0;
    /**
     * 展示类型
     */
    public int showType = 0;
    /**
     * May be null, because the constructor stores whatever it is given; subclasses decide in
     * setOriEntity whether a new value replaces it.
     */
    public T oriEntity;
    public View adView;
    public BaseFineAdEntity(T oriAdEntity, int showType) {
        this.oriEntity = oriAdEntity;
        this.showType = showType;
        // One id per loaded ad, so its load and its click share one queued event.
        this.eventId = UUID.randomUUID().toString();
    }

    @Override
    public void onClick(View v) {
        performClick();
    }

    protected abstract void performClick();

    protected abstract String describeEntity();

    /**
     * The wrapped ad appears through describeEntity, not its own toString; eventId, price, time,
     * adObject and adView are left out.
     */
    @Override
    public String toString() {
        return "FineAdEntity{" +
                "action='" + action + '\'' +
                ", oriEntity=" + describeEntity() +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", describe='" + describe + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", rating='" + rating + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", adType='" + adType + '\'' +
                ", showType='" + showType+ '\'' +
                '}';
    }

    public abstract void setOriEntity(T oriEntity);
}
