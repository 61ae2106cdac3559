/*
 * An item decoration that spreads a fixed spacing evenly across the columns of a RecyclerView laid
 * out by a GridLayoutManager, with or without an outer margin. The column is taken as the adapter
 * position modulo spanCount, which matches the layout when each item spans one column.
 */
package com.xiaomi.mihomemanager.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // The layout manager must be a GridLayoutManager, or this cast throws.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanSize = layoutManager.getSpanSizeLookup().getSpanSize(position);
        int spanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        boolean isFirstRow = spanGroupIndex == 0 ? true : false;

        if (includeEdge) {
            // Items spanning the whole row get no side insets.
            if (spanSize != spanCount) {
                // In each column, left plus right equals spacing, and the outer edges get the full
                // spacing. With spanCount 3 and spacing 30: column 0 gets 30 and 10, column 1 gets
                // 20 and 20, column 2 gets 10 and 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
            }
            // The top margin is given by position, so only the first spanCount items get it; every
            // item gets a bottom margin.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            if (spanSize != spanCount) {
                // With spacing 30 in 3 columns, left insets are 0, 10 and 20 and right insets are
                // 20, 10 and 0. Neighbouring columns are then 30 apart and the outer edges get 0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
            }
            // The first row is found by span group index here, so it follows the span sizes,
            // unlike the position test in the edge branch.
            outRect.top = isFirstRow ? 0 : spacing;
        }
    }
}
