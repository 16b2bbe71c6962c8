package de.daldazo.servicenative.dieselcare.model;

import android.content.Context;

import java.util.List;

/**
 * One diesel care news item: its date, the teaser the list shows, the content blocks the details
 * show, and the url that names it.
 */
public class DieselNews {

    public VWDate date;
    public Teaser teaser;
    public List<Content> content;
    public String url;

    /**
     * The video of the first content block, or null.
     */
    public String getVideoId() {
        return content == null || content.isEmpty() ? null : content.get(0).getVideoId();
    }

    /**
     * The picture of the first content block, or null.
     */
    public String getImageUrl(Context context) {
        return content == null || content.isEmpty() ? null : content.get(0).getImageUrl(context);
    }

    public static class Teaser {
        public String headline;
        public String copy;
    }

    public static class Content extends MediaContent {
        public String copy;
    }
}
