/*
 * Flattens the categories into the single list mRows, where each Category row is followed directly
 * by the Item rows shown under it; view type, holder and binding all follow from the class of each
 * row. The list stays empty until setCategories fills it. KioskViewPagerAdapter reads isHeader to
 * stretch header rows across all COLUMNS, and a header tap passes type, filter and category id on
 * to the full-section screen.
 */
package de.daldazo.servicenative.kiosk;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.model.Category;
import de.daldazo.servicenative.model.Filter;
import de.daldazo.servicenative.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * One kiosk page: for each sub-category with items passing the filter, a header row and a preview
 * of its first items (one grid row). A tap on the header opens the whole section in
 * KioskSingleSectionActivity.
 */
public class KioskSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Grid columns; a section previews this many items. */
    public static final int COLUMNS = 3;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    final Activity mActivity;
    final Filter mFilter;
    final String mType;
    /** A Category for a header row, an Item for an item row. */
    final ArrayList<Object> mRows = new ArrayList<>();

    public KioskSectionAdapter(Activity activity, Filter filter, String type) {
        mActivity = activity;
        mFilter = filter;
        mType = type;
    }

    public void setCategories(List<Category> categories) {
        mRows.clear();
        for (Category category : categories) {
            ArrayList<Item> items = new ArrayList<>();
            for (Item item : category.media) {
                // Each item is tested, but only the first COLUMNS passing ones are kept; with
                // COLUMNS 3 and five passing items, the first three are shown and the other two
                // are dropped.
                if (item.filter(mFilter) && items.size() < COLUMNS) {
                    items.add(item);
                }
            }
            // A category with no passing item gets no header either, so no header ever stands
            // without items below it.
            if (!items.isEmpty()) {
                mRows.add(category);
                mRows.addAll(items);
            }
        }
        // Rows at any position may change, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return getItemViewType(position) == TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes only from the row's class, so the order of mRows alone decides where
        // headers fall.
        return mRows.get(position) instanceof Category ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.kiosk_section_header, parent, false));
        }
        return new KioskSectionViewHolderItem(inflater.inflate(R.layout.kiosk_section_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = mRows.get(position);
        // The holder's class matches the row's class because both follow from getItemViewType at
        // the same position.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((Category) row);
        } else {
            ((KioskSectionViewHolderItem) holder).onBindViewHolder(mActivity, (Item) row);
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mTitle;
        private Category mCategory;

        HeaderHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        /**
         * Holders are reused for other rows, so the category is stored on every bind and a click
         * opens the one currently shown.
         */
        void bind(Category category) {
            mCategory = category;
            mTitle.setText(category.title);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mActivity, KioskSingleSectionActivity.class);
            intent.putExtra("type", mType);
            // The filter travels as Gson JSON because it has to fit into an Intent extra; the
            // opened screen gets type, filter and category id to rebuild the whole section.
            intent.putExtra("filter", new Gson().toJson(mFilter));
            intent.putExtra("categoryId", mCategory.id);
            mActivity.startActivity(intent);
        }
    }
}
