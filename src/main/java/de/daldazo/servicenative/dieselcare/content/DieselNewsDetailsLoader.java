/*
 * Scans the stored news for the first item whose url equals the given one.
 */
package de.daldazo.servicenative.dieselcare.content;

import android.content.Context;

import de.daldazo.servicenative.dieselcare.model.DieselNews;
import de.daldazo.servicenative.dieselcare.model.DieselNewsList;
import de.daldazo.servicenative.dieselcare.service.DieselNewsImportService;

/**
 * The imported diesel care news item with the given url; null when there is none.
 */
public class DieselNewsDetailsLoader extends ImportedJsonLoader<DieselNews, DieselNewsList> {

    private final String mUrl;

    public DieselNewsDetailsLoader(Context context, String url) {
        super(context, DieselNewsImportService.DIESEL_NEWS_JSON, DieselNewsList.class);
        mUrl = url;
    }

    @Override
    protected DieselNews result(DieselNewsList stored) {
        for (DieselNews news : stored) {
            // The item's url must not be null, and a null mUrl matches no item.
            if (news.url != null && news.url.equals(mUrl)) {
                return news;
            }
        }
        // No item has this url, so the loader result is null, as it is when nothing is stored.
        return null;
    }
}
