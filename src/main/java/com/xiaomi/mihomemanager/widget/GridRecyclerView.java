/*
 * A RecyclerView that gives each child its row and column in the grid as layout animation
 * parameters, so a GridLayoutAnimationController can stagger item entry by row and column. When no
 * adapter is set, or the layout manager is not a GridLayoutManager, it uses the default per-index
 * parameters.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachLayoutAnimationParameters(View child,
                                                   ViewGroup.LayoutParams params, int index, int count) {

        if (getAdapter() != null && getLayoutManager() instanceof GridLayoutManager) {
            // The parameters object is created once per child, stored on its LayoutParams, and
            // refreshed on every later call.
            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            int columns = ((GridLayoutManager) getLayoutManager()).getSpanCount();
            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = columns;
            // Integer division counts only full rows; for example, 10 items in 3 columns gives 3
            // rows.
            animationParams.rowsCount = count / columns;

            // Cells are counted back from the last child, so the last child always lands in the
            // bottom-right cell. With count 9, columns 3 and index 1, invertedIndex is 7, so
            // column is 2 - 1 = 1 and row is 2 - 2 = 0.
            final int invertedIndex = count - 1 - index;
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;


        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
