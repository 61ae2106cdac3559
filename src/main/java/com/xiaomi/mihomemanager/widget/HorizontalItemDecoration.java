/*
 * An item decoration for a horizontal list that puts a gap, given in dp, between neighbouring
 * items and none at either end. Each inner side gets half the gap, so two neighbours together add
 * the full space.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    //设置间距
    public HorizontalItemDecoration(int space, Context context) {
        this.space = dip2px(space, context);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // This holds the last index, not the count. With a single item, position 0 takes the first
        // branch and gets a right half-gap.
        int itemCount = parent.getAdapter().getItemCount() - 1;
        if (itemPosition == 0) {
            outRect.left = 0;
            outRect.right = space / 2;
        } else if (itemPosition == itemCount) {
            outRect.left = space / 2;
            outRect.right = 0;
        } else {
            outRect.left = space / 2;
            outRect.right = space / 2;
        }
    }

    public int dip2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int)(dpValue * scale + 0.5F);
    }
}
