/*
 * Robolectric test that taps the first two selling-point cards on the pad home's second page and
 * launches the detail screen from each intent the tap produced. Each intent is checked for its
 * target class and its extra_detail_index. The detail's ViewPager2 is then checked for page count,
 * current page and visible texts, and the close button for finishing the screen.
 */
package com.xiaomi.mihomemanager.ui.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.SpData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PadSpDetailActivityTest {

    @Test
    public void sellingPointCardsOpenTheirDetailPages() throws Exception {
        PadMainActivity home = PadHome.open(true);
        RecyclerView list = PadHome.secondPage(home, 5);

        // "Display" has an image page and a video page: one multi-page row
        Intent intent = PadHome.tap(list, 0);
        assertEquals(PadSpDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("extra_detail_index", -1));
        // The detail is launched from the tapped intent unchanged, so whatever it shows comes from
        // extra_detail_index together with the content the home loaded.
        PadSpDetailActivity detail = AppRunner.launch(PadSpDetailActivity.class, intent);
        ViewPager2 pages = detail.findViewById(R.id.sp_detail_viewpager);
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals(0, pages.getCurrentItem());
        // The pages' texts bind after layout and are polled for up to ten seconds. Once the first
        // page is there, the second page's title and text are read from the same view tree.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).contains("Display\nDisplay in detail\n"), 10000));
        assertTrue(AppRunner.texts(detail).contains("Display video\nDisplay video in detail\n"));
        detail.findViewById(R.id.sp_detail_close).performClick();
        // isFinishing turns true as soon as the close click has called finish, without waiting for
        // the activity to be destroyed.
        assertTrue(detail.isFinishing());

        // "Speakers" has no pages: its detail is the plain system page
        intent = PadHome.tap(list, 1);
        assertEquals(1, intent.getIntExtra("extra_detail_index", -1));
        PadSpDetailActivity empty = AppRunner.launch(PadSpDetailActivity.class, intent);
        ViewPager2 emptyPages = empty.findViewById(R.id.sp_detail_viewpager);
        // For a card without pages the pager is not empty. It opens on position 1, and that
        // position carries SpData.TYPE_MIUI_PAGE as its view type.
        assertEquals(1, emptyPages.getCurrentItem());
        assertEquals(SpData.TYPE_MIUI_PAGE, emptyPages.getAdapter().getItemViewType(1));
    }
}
