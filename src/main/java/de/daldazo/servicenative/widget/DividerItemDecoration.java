package de.daldazo.servicenative.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps a gap of the given pixel size between the cells of a list or grid (half of it on each
 * side of every cell).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalf;

    public DividerItemDecoration(int px) {
        mHalf = px / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHalf, mHalf, mHalf, mHalf);
    }
}
