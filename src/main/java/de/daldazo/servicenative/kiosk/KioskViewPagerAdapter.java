/*
 * Each page builds a new RecyclerView on a grid of COLUMNS spans around the KioskSectionAdapter at
 * that position, and the page title is read from that adapter's filter. setAdapters swaps the
 * whole list and notifies the pager.
 */
package de.daldazo.servicenative.kiosk;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.dashboard.ViewPagerAdapter;
import de.daldazo.servicenative.widget.DividerItemDecoration;

import java.util.ArrayList;

/**
 * One page per filter: a grid showing that filter's KioskSectionAdapter, titled with the filter's
 * title.
 */
public class KioskViewPagerAdapter extends ViewPagerAdapter {

    private final Context mContext;
    ArrayList<KioskSectionAdapter> mAdapters = new ArrayList<>();

    public KioskViewPagerAdapter(Context context) {
        mContext = context;
    }

    public void setAdapters(ArrayList<KioskSectionAdapter> adapters) {
        mAdapters = adapters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAdapters.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAdapters.get(position).mFilter.title;
    }

    @Override
    public View getView(int position, ViewPager container) {
        final KioskSectionAdapter adapter = mAdapters.get(position);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, KioskSectionAdapter.COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int row) {
                // A header row spans all COLUMNS so it sits on a line of its own, while each item
                // takes one cell; with 3 columns a header and its three items fill two lines.
                return adapter.isHeader(row) ? KioskSectionAdapter.COLUMNS : 1;
            }
        });
        RecyclerView recyclerView = new RecyclerView(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing between cells is the button_padding dimension, converted to pixels.
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext.getResources().getDimensionPixelSize(R.dimen.button_padding)));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    /** Pages are rebuilt when the adapters change, so none is kept at its old position. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
