package de.daldazo.servicenative.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter for a Spinner whose position 0 is a hint ("nothing chosen yet"): setHint puts it
 * in front of the items, shown greyed and not selectable in the drop-down. The items therefore
 * sit at their list index plus one.
 */
public class HintArrayAdapter<T> extends ArrayAdapter<T> {

    private boolean mHasHint;

    /** objects must be modifiable: the hint is inserted into it. */
    public HintArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @SuppressWarnings("unchecked")
    public void setHint(String hint) {
        if (mHasHint) {
            remove(getItem(0));
        }
        insert((T) hint, 0);
        mHasHint = true;
    }

    private boolean isHint(int position) {
        return mHasHint && position == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !mHasHint;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHint(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setEnabled(!isHint(position));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        view.setEnabled(!isHint(position));
        return view;
    }
}
