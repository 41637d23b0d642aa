package com.ixtenix.promo.news;

/**
 * A news item with the preparer that caches its images.
 */
public class NewsContext {

    private final NewsData data;
    private final NewsPreparer preparer;

    public NewsContext(NewsData data, NewsPreparer preparer) {
        this.data = data;
        this.preparer = preparer;
    }

    public NewsData getData() {
        return data;
    }

    public NewsPreparer getPreparer() {
        return preparer;
    }
}
