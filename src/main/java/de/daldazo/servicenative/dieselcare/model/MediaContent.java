package de.daldazo.servicenative.dieselcare.model;

import android.content.Context;

import java.util.List;

/**
 * The media of a diesel care text as the backend sends it: videos by their id on the video host,
 * and one picture in several widths. FAQ items, news content and the recall text share it.
 */
public class MediaContent {

    public List<Video> video;
    public List<Image> image;

    /**
     * The id of the first video, or null without one.
     */
    public String getVideoId() {
        return video == null || video.isEmpty() ? null : video.get(0).videoId;
    }

    /**
     * The URL of the narrowest picture at least as wide as the screen, else of the widest one;
     * null without pictures.
     */
    public String getImageUrl(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Image best = null;
        if (image != null) {
            for (Image candidate : image) {
                if (best == null || (best.width < screenWidth ? candidate.width > best.width
                        : candidate.width >= screenWidth && candidate.width < best.width)) {
                    best = candidate;
                }
            }
        }
        return best == null ? null : best.url;
    }

    public static class Video {
        public String videoId;
    }

    public static class Image {
        public int width;
        public String url;
    }
}
