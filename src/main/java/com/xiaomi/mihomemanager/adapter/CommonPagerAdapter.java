/*
 * Base ViewPager adapter that can loop through its pages. In looping mode getCount reports
 * Integer.MAX_VALUE, and each pager position maps to a real list index by taking it modulo the
 * list size. Subclasses create a page view for a real index and render data into it; this class
 * caches the views, adds them to and removes them from the container, and wires click and
 * long-click listeners that receive the real index.
 */
package com.xiaomi.mihomemanager.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class CommonPagerAdapter<T> extends PagerAdapter {

    /**
     * Held by reference, not copied, so changes to the caller's list change getCount and
     * getRealCount.
     */
    private List<T> dataList;
    private SparseArray<View> viewCache = new SparseArray<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    //是否需要无限轮播
    private boolean isInfinite;

    public CommonPagerAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    public CommonPagerAdapter(List<T> dataList, boolean isInfinite) {
        this.dataList = dataList;
        this.isInfinite = isInfinite;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * A null or empty list gives 0; looping gives Integer.MAX_VALUE only with two or more items,
     * so a single item never loops; otherwise the list size.
     */
    @Override
    public int getCount() {
        if (dataList == null || dataList.isEmpty()) {
            return 0;
        } else {
            if (isInfinite && dataList.size() > 1) {
                return Integer.MAX_VALUE;
            }
            return dataList.size();
        }
    }

    public final int getRealCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        // Example: with 3 items, pager position 7 maps to real index 7 % 3 = 1. Listeners are
        // attached only if set when the page is built, so setting one later affects only pages
        // built after that.
        final int realPos = position % getRealCount();
        //依据缓存信息获取视图
        View child = getItemView(container, position);
        //构造单行点击
        if (onItemClickListener != null) {
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(view, realPos);
                }
            });
        }
        //构造单行长按事件
        if (onItemLongClickListener != null) {
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemLongClickListener.onItemLongClick(view, realPos);
                }
            });
        }
        return child;
    }

    private View getItemView(@NonNull ViewGroup container, int position) {
        final int realPos = position % getRealCount();
        // The cache is keyed by pager position, not realPos, so a view is reused only when the
        // same position comes back; when looping, a page's view is dropped when the pager
        // destroys it.
        View view = viewCache.get(position);
        if (view == null) {
            view = getPageItemView(container, realPos);
            viewCache.put(position, view);
        }
        // Rendering runs for cached views too, so a reused view shows the data for its current
        // real index.
        renderItemView(view, realPos);
        container.addView(view);
        return view;
    }

    /**
     * Only looping mode drops the cache entry; in normal mode the view stays cached for its
     * position and is reused when that page returns.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (isInfinite) {
            viewCache.remove(position);
        }
    }

    /**
     * 获取当前页面展示的View
     *
     * @param container group
     * @param realPos   真实位置
     * @return 视图
     */
    @NonNull
    public abstract View getPageItemView(@NonNull ViewGroup container, int realPos);

    /**
     * 进行内容渲染
     *
     * @param childView 当前页面展示的总view
     * @param realPos   真实位置
     */
    public abstract void renderItemView(@NonNull View childView, int realPos);

    /**
     * 通过当前位置获取数据
     *
     * @param position 位置
     * @return 数据
     */
    public T getBindItemData(int position) {
        // Indexes the list directly, not modulo its size: any index outside 0 to size-1 returns
        // null, so a looping pager position at or above the size must be mapped to a real index
        // first.
        if (dataList != null && dataList.size() > position && position >= 0) {
            return dataList.get(position);
        }
        return null;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int pos);
    }

}
