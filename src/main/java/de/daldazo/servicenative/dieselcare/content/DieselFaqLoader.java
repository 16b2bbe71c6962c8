/*
 * Gives the stored FAQ lists as an ArrayList, in the order they were stored.
 */
package de.daldazo.servicenative.dieselcare.content;

import android.content.Context;

import de.daldazo.servicenative.dieselcare.model.FAQList;
import de.daldazo.servicenative.dieselcare.service.FaqImportService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The imported diesel care FAQ, one list per category.
 */
public class DieselFaqLoader extends ImportedJsonLoader<ArrayList<FAQList>, FAQList[]> {

    public DieselFaqLoader(Context context) {
        super(context, FaqImportService.FAQ_JSON, FAQList[].class);
    }

    @Override
    protected ArrayList<FAQList> result(FAQList[] stored) {
        ArrayList<FAQList> faqLists = new ArrayList<>();
        // The base class calls result only with a parsed, non-null array.
        Collections.addAll(faqLists, stored);
        return faqLists;
    }
}
