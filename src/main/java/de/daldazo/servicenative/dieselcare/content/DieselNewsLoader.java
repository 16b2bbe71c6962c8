/*
 * Hands over the stored news list as it was parsed.
 */
package de.daldazo.servicenative.dieselcare.content;

import android.content.Context;

import de.daldazo.servicenative.dieselcare.model.DieselNewsList;
import de.daldazo.servicenative.dieselcare.service.DieselNewsImportService;

/**
 * The imported diesel care news.
 */
public class DieselNewsLoader extends ImportedJsonLoader<DieselNewsList, DieselNewsList> {

    public DieselNewsLoader(Context context) {
        super(context, DieselNewsImportService.DIESEL_NEWS_JSON, DieselNewsList.class);
    }

    @Override
    protected DieselNewsList result(DieselNewsList stored) {
        return stored;
    }
}
