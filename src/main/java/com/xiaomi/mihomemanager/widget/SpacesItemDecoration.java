/*
 * Item decoration that sets a top offset of mSpace pixels on every item whose adapter position is
 * above 0.
 */
package com.xiaomi.mihomemanager.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of space px above every item but the first of a vertical list.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1) both get 0, so the first item sits flush at the top.
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? mSpace : 0;
    }
}
