/*
 * Adds a stretchable header and a status footer to a ListView. While the list is at its top, touch
 * moves change the header's height; on release a Scroller shrinks it back to zero, and
 * computeScroll applies each step. The list listens to its own scroll events to switch the footer
 * to loading when the footer comes into view, then passes every event on to the caller's listener.
 * mPullLoading and mShowAll are shared by these paths, and updateFooter must run after either one
 * changes for the footer to reflect it.
 */
package com.xiaomi.mihomemanager.widget.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.xiaomi.mihomemanager.R;

/**
 * A ListView with a pull header and a load-more footer.
 * - Pull refresh on: pulling down at the top stretches the header, which springs back on release.
 * - Pull load on: the footer shows. With auto load on, the footer turns to "loading" once it
 *   scrolls into view, until stopLoadMore; ShowAll(true) makes it say that everything is loaded.
 * The list's scroll listener also hears onXScrolling while the header springs back.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * A listener of this type, set through setOnScrollListener, also gets onXScrolling on every
     * animation step while the header shrinks back.
     */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        void onXScrolling(View view);
    }

    /** A pull moves the header this many times less than the finger. */
    private static final float PULL_RATIO = 1.8f;
    /**
     * Milliseconds the header takes to shrink from any height back to zero.
     */
    private static final int SCROLL_BACK_DURATION = 400;

    /**
     * Animates the header height rather than scrolling content. The DecelerateInterpolator makes
     * the shrink start fast and slow down.
     */
    private final Scroller mScroller;
    /**
     * Empty view whose layout height is the header's current stretch; it starts at 0, so the
     * header is invisible.
     */
    private final View mHeaderSpace;
    private final LinearLayout mFooterContent;
    private final ProgressBar mFooterProgress;
    private final TextView mFooterText;
    /**
     * The caller's listener; the ListView's real listener is always this object.
     */
    private OnScrollListener mScrollListener;
    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mAutoLoadEnable;
    /**
     * Set when auto load shows the footer. Cleared by stopLoadMore, ShowAll(true) or turning pull
     * load off.
     */
    private boolean mPullLoading;
    private boolean mShowAll;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Registers this object through super, because the override below only stores the caller's
        // listener; without this call onScroll would never run.
        super.setOnScrollListener(this);

        LinearLayout header = new LinearLayout(context);
        mHeaderSpace = new View(context);
        header.addView(mHeaderSpace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header, so it is always row 0 and can't be selected.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterText = new TextView(context);
        mFooterText.setTextColor(0xFF999999);
        mFooterText.setPadding(dp(8), 0, 0, 0);
        mFooterContent.addView(mFooterProgress);
        mFooterContent.addView(mFooterText);
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        // The footer is the last row, and onScroll relies on that to tell when it is in view.
        addFooterView(footer, null, false);
        // Pull load starts off, so the footer stays hidden until setPullLoadEnable(true).
        updateFooter();
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses any current stretch at once.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Clears any load in progress, so re-enabling starts from the idle footer.
            mPullLoading = false;
        }
        updateFooter();
    }

    public boolean isEnablePullLoad() {
        return mEnablePullLoad;
    }

    public void setAutoLoadEnable(boolean enable) {
        mAutoLoadEnable = enable;
    }

    /**
     * True: every item is loaded and the footer says so; false: more may come.
     */
    public void ShowAll(boolean all) {
        mShowAll = all;
        if (all) {
            mPullLoading = false;
        }
        updateFooter();
    }

    public void stopLoadMore() {
        // Does nothing unless a load is in progress, so repeated calls have no effect.
        if (mPullLoading) {
            mPullLoading = false;
            updateFooter();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only stores the listener; the ListView keeps this object registered and forwards every
        // event.
        mScrollListener = listener;
    }

    private void updateFooter() {
        mFooterContent.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
        mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
        // Loading text wins over the all-loaded text. With neither state set, the text is empty
        // and the footer shows only its space.
        if (mPullLoading) {
            mFooterText.setText(R.string.xlistview_footer_loading);
        } else if (mShowAll) {
            mFooterText.setText(R.string.xlistview_footer_all);
        } else {
            mFooterText.setText("");
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderSpace.getLayoutParams();
        // Clamped at 0, so pulling back up past the start leaves the header collapsed rather than
        // negative.
        params.height = Math.max(0, height);
        mHeaderSpace.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a gesture whose DOWN was never seen here; the first move then counts as
                // zero distance.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // Positive when the finger moves down. It is measured against the previous event,
                // so the header grows step by step.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int headerHeight = mHeaderSpace.getLayoutParams().height;
                // Stretches only while row 0 is showing. Once stretched, moves in either direction
                // change the height, but at height 0 only a downward move starts a new stretch.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // For example, a 36 px downward move on a 100 px header gives 100 + 36 / 1.8 =
                    // 120.
                    setHeaderHeight((int) (headerHeight + deltaY / PULL_RATIO));
                    // Keeps the list pinned to its first row while the header grows.
                    setSelection(0);
                    // Consumes the move so the ListView doesn't also scroll by it.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                int height = mHeaderSpace.getLayoutParams().height;
                if (height > 0) {
                    // Animates Y from the current height down to 0; computeScroll reads each step
                    // as the new header height.
                    mScroller.startScroll(0, height, 0, -height, SCROLL_BACK_DURATION);
                    // The redraw is what makes computeScroll run for the first animation frame.
                    invalidate();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setHeaderHeight(mScroller.getCurrY());
            if (mScrollListener instanceof OnXScrollListener) {
                ((OnXScrollListener) mScrollListener).onXScrolling(this);
            }
            // Asks for another frame, so computeScroll keeps running until the scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is the last row; once it shows, auto load marks it as loading.
        if (mEnablePullLoad && mAutoLoadEnable && !mShowAll && !mPullLoading
                && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount counts the header and footer rows. For example, 20 rows with the
            // first visible at 12 and 8 visible gives 12 + 8 = 20, so the footer is on screen. The
            // flag checks above stop this from firing again while loading or after ShowAll(true).
            mPullLoading = true;
            updateFooter();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Converts density-independent pixels to pixels, truncating the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
