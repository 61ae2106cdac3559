/*
 * Exercises the reviews screen reached from a product detail page. openReviews starts the app,
 * opens the detail page for a SKU and follows its check-all link. The tests then load the next
 * page of comments, pull to refresh, filter by tag, and open the image viewer. comments counts
 * only the comment rows, waitForText polls the collected screen text, tapTag clicks a tag by its
 * exact label, and drag sends a synthetic touch gesture. Each wait polls for up to ten seconds and
 * fails with a message naming what was expected.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ui.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EvaluateActivityTest {

    /** The reviews screen of a SKU, opened from its detail page's "check all" below the comments. */
    private static EvaluateActivity openReviews(String sku) throws Exception {
        AppRunner.startApp("M2101K9G", "Phone 11T", "us", true);
        // The qualifiers are set after startApp and before the detail launches, so the detail
        // activity is created in this portrait configuration.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-xhdpi");
        Activity detail = AppRunner.launch(ProductDetailActivity.class,
                new Intent().putExtra("pref_show_mj_device_sku", sku));
        RecyclerView list = detail.findViewById(R.id.rv_product);
        // The check-all link sits in the last row, so the list must first hold more than one row
        // and then be scrolled to its end before the link can be shown and clicked.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() > 1, 10000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(AppRunner.waitFor(() -> detail.findViewById(R.id.tv_check_all) != null
                && detail.findViewById(R.id.tv_check_all).isShown(), 10000));
        detail.findViewById(R.id.tv_check_all).performClick();
        return (EvaluateActivity) AppRunner.launchNext();
    }

    private static ListView comments(Activity reviews, int count) throws InterruptedException {
        ListView list = reviews.findViewById(R.id.list_view);
        // the list holds XListView's pull header and footer and the tags header besides the comments
        assertTrue(count + " comments", AppRunner.waitFor(() -> list.getCount() - 3 == count, 10000));
        return list;
    }

    private static void waitForText(Activity activity, String text) throws InterruptedException {
        assertTrue(text + " in\n" + AppRunner.texts(activity),
                AppRunner.waitFor(() -> AppRunner.texts(activity).contains(text), 10000));
    }

    private static void tapTag(Activity reviews, String text) {
        WordWrapView tags = reviews.findViewById(R.id.btn_wrap);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // contentEquals compares the label with whatever CharSequence getText returns, even
            // when that is not a String.
            if (text.contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(text + " not among the tags");
    }

    /** A finger dragging from y0 to y1 over the view, as the system delivers it. */
    private static void drag(View view, float y0, float y1) {
        // Every event carries the same down time as its gesture start. Each move comes 16 ms after
        // the last one, and the up comes at 200 ms.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int step = 1; step <= 10; step++) {
            // From 100 to 700, the ten moves land at 160, 220 and so on in steps of 60, and the
            // tenth reaches 700, the same point the up event uses.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, x,
                    y0 + (y1 - y0) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y1, 0));
    }

    @Test
    public void reviewsLoadTheNextPageAtTheBottomFilterByTagRefreshAndOpenTheImages() throws Exception {
        EvaluateActivity reviews = openReviews("SKU10001");
        // "all" first, then the stand-in's tags by use; the first page holds 10 of the 13 comments
        waitForText(reviews, "Satisfaction: 69%\n全部\nBright(7)\nGood value(6)\nEasy to set up(3)");
        ListView list = comments(reviews, 10);

        // stopping at the bottom loads page 2, the last one
        list.smoothScrollToPosition(list.getCount() - 1);
        comments(reviews, 13);
        list.smoothScrollToPosition(list.getCount() - 1);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(reviews).contains("No more items"), 5000));

        // pulling down at the top reloads the tags and page 1
        list.smoothScrollToPosition(0);
        // canScrollVertically(-1) is false only at the top of the list. The downward drag below
        // can start the refresh only from there.
        assertTrue(AppRunner.waitFor(() -> !list.canScrollVertically(-1), 5000));
        SwipeRefreshLayout refresh = reviews.findViewById(R.id.refresh_layout);
        drag(refresh, 100, 700);
        assertTrue(refresh.isRefreshing());
        // the spinner asks for the refresh when its animation ends on a drawn frame; Robolectric
        // draws none, so that call is made here
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The refresh reloads only the first page, 10 comments, and clears the refreshing state.
        comments(reviews, 10);
        assertFalse(refresh.isRefreshing());

        tapTag(reviews, "Bright(7)");
        // Filtering by "Bright" shows 7 comments, the count in the tag's label.
        comments(reviews, 7);
        waitForText(reviews, "User 1\n2023-11-01\nVery bright and even light.");

        // the first comment's picture opens the image viewer
        RecyclerView images = reviews.findViewById(R.id.list_view).findViewById(R.id.comment_iv);
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_iv).performClick();
        Activity viewer = AppRunner.launchNext();
        assertEquals(EvaluateImageActivity.class, viewer.getClass());
        ViewPager pager = viewer.findViewById(R.id.vp);
        // The comment has one picture, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(viewer.findViewById(R.id.vp_indicator).isShown());
        // a tap on the picture closes the viewer
        pager.getChildAt(0).findViewById(R.id.image_iv).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aTagWithoutCommentsShowsTheEmptyTip() throws Exception {
        // This SKU has one comment, and it has a tag "Quiet" that shows no count and matches no
        // comments.
        EvaluateActivity reviews = openReviews("SKU10002");
        waitForText(reviews, "全部\nCleans well(1)\nQuiet");
        comments(reviews, 1);
        assertFalse(reviews.findViewById(R.id.empty_tip).isShown());

        tapTag(reviews, "Quiet");
        // When a tag has no comments the empty tip is shown and the refresh layout, which holds
        // the list, is hidden.
        assertTrue(AppRunner.waitFor(() -> reviews.findViewById(R.id.empty_tip).isShown(), 10000));
        assertFalse(reviews.findViewById(R.id.refresh_layout).isShown());
    }
}
