package de.daldazo.servicenative;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a string-array resource; each item is its display text.
 */
public class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, int stringArrayResId) {
        super(context, R.layout.spinner_shown_item, context.getResources().getStringArray(stringArrayResId));
        setDropDownViewResource(R.layout.spinner_dropdown_item);
    }
}
