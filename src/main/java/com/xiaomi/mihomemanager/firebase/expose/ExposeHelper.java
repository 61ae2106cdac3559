/*
 * Reports when items of a RecyclerView come into and go out of view, and sends each change to an
 * OnItemExposeListener. setRecyclerItemExposeListener attaches a scroll listener that runs a pass
 * over the layout manager's visible position range on every scroll and scroll-state change. An
 * item counts as shown when its on-screen part along the scroll axis is larger than visibleScale
 * of its measured size and the list is marked visible in logic. The set field holds the last
 * reported state per position, so a repeat is not reported and a hide is reported only after a
 * show. showScreenExposeItems applies one state to all recorded positions at once.
 */
package com.xiaomi.mihomemanager.firebase.expose;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ExposeHelper {

    private RecyclerView mRecyclerView;
    private OnItemExposeListener mItemOnExposeListener;
    /**
     * Last reported state per adapter position, stored as strings such as "3_true" or "3_false";
     * the update paths keep at most one of the two per position.
     */
    private Set<String> set = new HashSet<>();
    /**
     * Scratch set that collects new states during showScreenExposeItems and then replaces the
     * contents of set.
     */
    private Set<String> stringSet = new HashSet<>();

    public ExposeHelper() {
        mIsRecyclerViewVisibleInLogic = true;
    }
    /**
     * Passing false makes every item count as not visible until
     * setIsRecyclerViewVisibleInLogic(true) is called.
     */
    public ExposeHelper(boolean visible) {
        this.mIsRecyclerViewVisibleInLogic = visible;
    }

    /**
     * Forgets every reported state, so the next scroll pass reports items now on screen as exposed
     * again, and the next showScreenExposeItems takes its full-scan branch.
     */
    public void clearCache() {
        set.clear();
    }

    public void setRecyclerItemExposeListener(RecyclerView recyclerView, OnItemExposeListener onItemExposeListener) {
        this.mItemOnExposeListener = onItemExposeListener;
        this.mRecyclerView = recyclerView;
        // The scroll listener is attached only when the view is non-null and VISIBLE at this
        // moment; otherwise the view and listener are still stored, but scrolling triggers no
        // reports.
        if (mRecyclerView != null && mRecyclerView.getVisibility()== View.VISIBLE)
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The state change is forwarded before the visibility pass, while onScrolled runs
                // the pass first and forwards afterwards.
                if (mItemOnExposeListener != null)
                mItemOnExposeListener.onScrollStateChanged(recyclerView, newState);
                handleCurrentVisibleItems();
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleCurrentVisibleItems();
                if (mItemOnExposeListener != null)
                    mItemOnExposeListener.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void handleCurrentVisibleItems() {
        // Skips the pass unless the list is VISIBLE, shown through all its ancestors and has some
        // area on screen, so no states change while it is hidden.
        if (mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE && mRecyclerView.isShown() && mRecyclerView.getGlobalVisibleRect(new Rect())) {
            try {
                int firstVisibleItemPosition = RecyclerView.NO_POSITION;
                int lastVisibleItemPosition = RecyclerView.NO_POSITION;
                int[] arr = new int[2];
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                int orientation = -1;
                // A GridLayoutManager is also a LinearLayoutManager, so grids take this first
                // branch, which gives the same first and last positions.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    arr = findRangeLinear(llm);
                    orientation = llm.getOrientation();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager glm = (GridLayoutManager) layoutManager;
                    arr = findRangeGrid(glm);
                    orientation = glm.getOrientation();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                    arr = findRangeStaggeredGrid(sglm);
                    orientation = sglm.getOrientation();
                }
                // For any other layout manager, arr keeps its zero-filled initial value, so only
                // position 0 is checked, with orientation -1, and it then counts as not visible.
                if (arr != null && arr.length >= 2) {
                    firstVisibleItemPosition = arr[0];
                    lastVisibleItemPosition = arr[1];
                } else {
                    return;
                }

                // Only positions inside the reported range are checked. An item that leaves the
                // range without failing the threshold check first keeps its last recorded state.
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    View viewItem = layoutManager.findViewByPosition(i);
                    setCallbackForLogicVisibleView(viewItem, i, orientation);
                }
            } catch (Exception e) {
                // An exception ends the pass, and positions already handled keep their new states.
                Log.e("ExposeUtils", e.getMessage());
            }
        }
    }

    /**
     * Applies the given visible value to the whole list at once. With nothing recorded, it scans
     * the current range and reports only items whose state matches the argument. With states
     * recorded, it reports each recorded position whose state differs from the argument and
     * records that position with the new state. Unlike the scroll pass, it does not check whether
     * the list view itself is on screen.
     */
    @SuppressLint("WrongConstant")
    private void handleCurrentVisibleItems(boolean visible) {
        if (mRecyclerView == null) {
            return;
        }
        try {
            stringSet.clear();
            if (set.size() == 0) {
                int firstVisibleItemPosition = RecyclerView.NO_POSITION;
                int lastVisibleItemPosition = RecyclerView.NO_POSITION;
                int[] arr = new int[2];
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                int orientation = -1;
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                    arr = findRangeLinear(llm);
                    orientation = llm.getOrientation();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager glm = (GridLayoutManager) layoutManager;
                    arr = findRangeGrid(glm);
                    orientation = glm.getOrientation();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                    arr = findRangeStaggeredGrid(sglm);
                    orientation = sglm.getOrientation();
                }
                if (arr != null && arr.length >= 2) {
                    firstVisibleItemPosition = arr[0];
                    lastVisibleItemPosition = arr[1];
                } else {
                    return;
                }

                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    Rect localRect = new Rect();
                    View viewItem = layoutManager.findViewByPosition(i);
                    // findViewByPosition returns null for a position with no laid-out view. The
                    // exception that follows is caught below, and set then keeps its previous
                    // contents because the replacement is skipped.
                    boolean isVisibleForUser = viewItem.getGlobalVisibleRect(localRect);
                    boolean visibleForItemVertical = orientation == RecyclerView.VERTICAL && localRect.height() > viewItem.getMeasuredHeight() * visibleScale;
                    boolean visibleForItemHorizontal = orientation == RecyclerView.HORIZONTAL && localRect.width() > viewItem.getMeasuredWidth() * visibleScale;
                    boolean visibleForItem = visibleForItemVertical || visibleForItemHorizontal;
                    if (isVisibleForUser && mIsRecyclerViewVisibleInLogic && visibleForItem) { //可见
                        if (visible) {
                            // No earlier state is consulted here because set is empty on this
                            // branch, so every item that passes the check is reported. The
                            // listener must already be set, or the call throws into the catch
                            // below.
                            stringSet.add(i + "_" + true);
                            mItemOnExposeListener.onItemExpose(true, i);
                        }
                    } else { //不可见
                        if (!visible) {
                            stringSet.add(i + "_" + false);
                            mItemOnExposeListener.onItemExpose(false, i);
                        }
                    }

                }
            } else {
                // Example: with set {"2_true", "5_false"} and visible false, this reports (false,
                // 2) and leaves set as {"2_false"}. "5_false" already matches, so it is not
                // carried over. A later call with true then reports (true, 2) and leaves
                // {"2_true"}.
                Iterator<String> iterator = set.iterator();
                while (iterator.hasNext()) {
                    String value = iterator.next();
                    if (!TextUtils.isEmpty(value)) {
                        if (value.contains("_")) {
                            String[] strings = value.split("_");
                            if (strings != null && strings.length > 1) {
                                String position = strings[0];
                                String visibleForView = strings[1];
                                int index = Integer.parseInt(position.trim());
                                boolean isVisible = Boolean.parseBoolean(visibleForView);
                                if (isVisible != visible) {
                                    stringSet.add(index + "_" + visible);
                                    mItemOnExposeListener.onItemExpose(visible, index);
                                }
                            }
                        }
                    }
                }
            }
            // set is replaced only after the loop, because changing set while its iterator is in
            // use would throw ConcurrentModificationException.
            set.clear();
            set.addAll(stringSet);
        } catch (Exception e) {
            Log.e("ExposeUtils", e.toString());
        }

    }

    /**
     * Applies the size threshold to one item and reports a change through isCallMethod. Example
     * with visibleScale 0.25 and a vertical item 400 px tall: 101 px on screen counts as shown,
     * and 100 px does not, because the comparison is strict.
     */
    private void setCallbackForLogicVisibleView(View viewItem, int position, int orientation) {
        // Null, non-VISIBLE, hidden or fully clipped items are skipped with no report. A hidden
        // state therefore reaches the listener only while part of the item is still on screen.
        if (viewItem != null && viewItem.getVisibility()==View.VISIBLE
                && viewItem.isShown()
                && viewItem.getGlobalVisibleRect(new Rect())) {
            Rect localRect = new Rect();
            boolean isVisibleForUser = viewItem.getGlobalVisibleRect(localRect);
            boolean visibleForItemVertical = orientation == RecyclerView.VERTICAL && localRect.height() > viewItem.getMeasuredHeight() * visibleScale;
            boolean visibleForItemHorizontal = orientation == RecyclerView.HORIZONTAL && localRect.width() > viewItem.getMeasuredWidth() * visibleScale;
            boolean visibleForItem = visibleForItemVertical || visibleForItemHorizontal;
            if (isVisibleForUser && mIsRecyclerViewVisibleInLogic && visibleForItem) { //可见
                if (mItemOnExposeListener != null && isCallMethod(position, true)) {
                    mItemOnExposeListener.onItemExpose(true, position);
                }
            } else { //不可见
                if (mItemOnExposeListener != null && isCallMethod(position, false)) {
                    mItemOnExposeListener.onItemExpose(false, position);
                }
            }
        }
    }

    /**
     * Decides whether a state is new and records it. Example for position 3: the first true adds
     * "3_true" and returns true. A later false adds "3_false", removes "3_true" and returns true.
     * Another false finds "3_false" and returns false. A false for a position never shown returns
     * false.
     */
    private boolean isCallMethod(int index, boolean isVisible){
        if (isVisible || set.contains(index + "_" + true)) { //仅仅曝光后，才可以处于不可见
            if (!set.contains(index + "_" + isVisible)) { //集合中还没有该状态
                set.add(index + "_" + isVisible);
                if (set.contains(index + "_" + !isVisible)) {
                    set.remove(index + "_" + !isVisible);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * These positions include partly visible items, so the range can contain items that then fail
     * the threshold.
     */
    private int[] findRangeLinear(LinearLayoutManager manager) {
        int[] result = new int[2];
        //屏幕第一个item位置
        result[0] = manager.findFirstVisibleItemPosition();
        //屏幕最后一个item位置
        result[1] = manager.findLastVisibleItemPosition();
        return result;
    }

    private int[] findRangeGrid(GridLayoutManager manager) {
        int[] result = new int[2];
        //屏幕第一个item位置
        result[0] = manager.findFirstVisibleItemPosition();
        //屏幕最后一个item位置
        result[1] = manager.findLastVisibleItemPosition();
        return result;
    }

    //瀑布流
    private int[] findRangeStaggeredGrid(StaggeredGridLayoutManager manager) {
        // One entry per span; the manager fills each entry with that span's first or last visible
        // position.
        int[] firstPos = new int[manager.getSpanCount()];
        int[] lastPos = new int[manager.getSpanCount()];

        manager.findFirstVisibleItemPositions(firstPos);
        manager.findLastVisibleItemPositions(lastPos);

        return findRange(firstPos, lastPos);
    }

    /**
     * Takes the smallest start and the largest end across spans. Example with three spans: starts
     * {4, 2, 5} and ends {9, 11, 10} give {2, 11}. Both arrays need at least one entry.
     */
    private int[] findRange(int[] starts, int[] ends) {
        int start = starts[0];
        int end = ends[0];
        for (int i = 1; i < starts.length; i++) {
            if (start > starts[i]) {
                start = starts[i];
            }
        }
        for (int i = 1; i < ends.length; i++) {
            if (end < ends[i]) {
                end = ends[i];
            }
        }
        int[] result = new int[2];
        result[0] = start;
        result[1] = end;
        return result;
    }

    private boolean mIsRecyclerViewVisibleInLogic = true; //在逻辑上该整个RecyclerView是否可见

    /**
     * With false, every later check treats items as not visible. Scroll passes then report false
     * for exposed items still on screen, and no new exposures occur until true is set again.
     */
    public void setIsRecyclerViewVisibleInLogic(boolean isVisibleInLogic) {
        mIsRecyclerViewVisibleInLogic = isVisibleInLogic;
    }

    /**
     * The argument is the state to apply to all items; it does not change
     * mIsRecyclerViewVisibleInLogic.
     */
    public void showScreenExposeItems(boolean isVisibleInLogic) {
        handleCurrentVisibleItems(isVisibleInLogic);
    }

    /**
     * Fraction of an item's measured height (vertical lists) or width (horizontal lists) that its
     * on-screen part must exceed for the item to count as shown.
     */
    private float visibleScale = 0.25f;

    /**
     * 设置item可见的比例阈值, 默认是0.25, 这时候划出来超过四分之三就认为是不可见
     *
     * @param visibleScale 可见比例, 小于等于0时忽略, 大于1时按1处理
     */
    public void setVisibleScale(float visibleScale) {
        // The stored threshold always stays above 0 and at most 1.
        if (visibleScale <= 0) {
            return;
        }
        if (visibleScale > 1) {
            visibleScale = 1;
        }
        this.visibleScale = visibleScale;
    }
}
