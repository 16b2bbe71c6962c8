/*
 * Supplies the dashboard pager's pages as grids of tiles built from two resource arrays of
 * DashboardItem definitions. Page 0 shows the primary items in a 2 by 2 grid. Every later page
 * shows the next six secondary items in a 2 by 3 grid, and getCount sizes the pager from the
 * secondary count. Each filled cell carries its DashboardItem as its tag and routes clicks to
 * onClick, which runs the item's action.
 */
package de.daldazo.servicenative.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.daldazo.servicenative.R;

import java.util.ArrayList;
import java.util.List;

public class DashboardPagerAdapter extends ViewPagerAdapter implements View.OnClickListener {

    /**
     * Rows per page, shared by both grid shapes; with the column counts this gives 4 primary slots
     * on page 0 and 6 secondary slots on each later page.
     */
    private static final int NUM_ROWS = 2;
    private static final int NUM_COLUMNS_PRIMARY = 2;
    private static final int NUM_COLUMNS_SECONDARY = 3;

    private final ArrayList<DashboardItem> mPrimaryItems;
    private final ArrayList<DashboardItem> mSecondaryItems;
    private LayoutInflater mInflater;

    public DashboardPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mPrimaryItems = makeArray(context, R.array.primary_items);
        mSecondaryItems = makeArray(context, R.array.secondary_items);
    }

    /**
     * Each entry is the resource id of one item's own typed array, read in order by
     * DashboardItem.fromResource.
     */
    public ArrayList<DashboardItem> makeArray(Context context, int arrayResource) {
        TypedArray array = context.getResources().obtainTypedArray(arrayResource);
        final int count = array.length();
        ArrayList<DashboardItem> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int id = array.getResourceId(i, 0);
            DashboardItem item = DashboardItem.fromResource(context, id);
            result.add(item);
        }
        array.recycle();
        return result;
    }

    @Override
    public View getView(int position, ViewPager container) {
        View gridView;

        // At most the first four primary items appear, since page 0 is a single 2 by 2 grid.
        if (position == 0) { // first page
            gridView = createGrid(container.getContext(), mPrimaryItems, NUM_COLUMNS_PRIMARY, 0);
        } else { // subsequent pages
            int numItemsPerPage = NUM_ROWS * NUM_COLUMNS_SECONDARY;
            // Secondary pages start at position 1, so e.g. position 2 starts at secondary item (2
            // - 1) * 6 = 6.
            int offset = (position - 1) * numItemsPerPage;
            gridView = createGrid(container.getContext(), mSecondaryItems, NUM_COLUMNS_SECONDARY, offset);
        }

        return gridView;
    }

    /**
     * Builds a vertical LinearLayout of NUM_ROWS equally weighted rows, each holding numColumns
     * equally weighted cells, so every cell gets the same share of the page however many are
     * filled.
     */
    private View createGrid(Context context, List<DashboardItem> items, final int numColumns, int offset) {
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.button_padding);
        // root element for grid
        LinearLayout out = new LinearLayout(context);
        out.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        out.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_transparent_12dp));
        out.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        out.setOrientation(LinearLayout.VERTICAL);
        out.setPadding(padding, padding, padding, padding);

        // default rows per grid
        for (int rowIndex = 0; rowIndex < NUM_ROWS; rowIndex++) {
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            row.setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_transparent_12dp));
            row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            row.setOrientation(LinearLayout.HORIZONTAL);

            out.addView(row);

            for (int i = 0; i < numColumns; i++) {
                View button = mInflater.inflate(R.layout.dashboard_item, row, false);
                button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                row.addView(button);
                // Index into the whole list, e.g. position 2, row 1, column 2 gives 1 * 3 + 2 + 6
                // = 11.
                int itemIndex = rowIndex * numColumns + i + offset;

                if (items.size() > itemIndex) {
                    DashboardItem dashboardItem = items.get(itemIndex);

                    ((ImageView) button.findViewById(R.id.icon)).setImageResource(dashboardItem.iconResource);
                    ((TextView) button.findViewById(R.id.title)).setText(dashboardItem.title);
                    ((TextView) button.findViewById(R.id.title)).setLines(numColumns == NUM_COLUMNS_PRIMARY ? 1 : 2);
                    // onClick reads this tag back to find the item.
                    button.setTag(dashboardItem);
                    button.setOnClickListener(this);
                } else {
                    // INVISIBLE rather than GONE keeps the empty cell's weight, so a partly filled
                    // last page keeps the same cell sizes.
                    button.setVisibility(View.INVISIBLE);
                }

            }
        }
        return out;
    }

    @Override
    public int getCount() {
        int numItemsPerPage = NUM_ROWS * NUM_COLUMNS_SECONDARY;
        // Rounded up, e.g. 7 secondary items: 2 pages, 3 pages in total; 6 items fill one page.
        int numSecondaryPages = (mSecondaryItems.size() + numItemsPerPage - 1) / numItemsPerPage;
        return 1 + numSecondaryPages; // primary and secondary pages
    }

    @Override
    public void onClick(View v) {
        // The tag is always a DashboardItem, since only filled cells get this listener.
        DashboardItem item = (DashboardItem) v.getTag();
        item.performAction(v.getContext());
    }
}
