/*
 * Unlike the section preview, it keeps every passing item with no limit and has a single view
 * type, reusing KioskSectionViewHolderItem and the same cell layout for each grid cell.
 */
package de.daldazo.servicenative.kiosk;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.model.Filter;
import de.daldazo.servicenative.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * One category's items that pass the filter (Item.filter: items without tags of the filter's kind
 * pass too), one grid cell each.
 */
public class KioskSingleSectionAdapter extends RecyclerView.Adapter<KioskSectionViewHolderItem> {

    final Activity mActivity;
    final Filter mFilter;
    final ArrayList<Item> mItems = new ArrayList<>();

    public KioskSingleSectionAdapter(Activity activity, Filter filter) {
        mActivity = activity;
        mFilter = filter;
    }

    @Override
    public KioskSectionViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.kiosk_section_item, parent, false);
        return new KioskSectionViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(KioskSectionViewHolderItem holder, int position) {
        holder.onBindViewHolder(mActivity, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Replaces the whole list in the given order; an empty input, or one in which no item passes,
     * leaves an empty grid.
     */
    public void setItems(List<Item> items) {
        mItems.clear();
        for (Item item : items) {
            if (item.filter(mFilter)) {
                mItems.add(item);
            }
        }
        notifyDataSetChanged();
    }
}
