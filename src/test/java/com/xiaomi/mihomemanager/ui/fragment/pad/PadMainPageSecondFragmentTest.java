/*
 * Checks that each tapped feature row on the pad home's second page opens the detail screen at
 * that feature's index in the detail list, not at its row position. The row view types are read
 * first as a fingerprint of the home-market layout. Each returned intent is then launched to check
 * the detail pager's size and the feature's text.
 */
package com.xiaomi.mihomemanager.ui.fragment.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ui.pad.PadHome;
import com.xiaomi.mihomemanager.ui.pad.PadMainActivity;
import com.xiaomi.mihomemanager.ui.pad.PadSpDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PadMainPageSecondFragmentTest {

    /**
     * Home market rows: the selling-point row, the features' title image, the features "Split
     * screen" (pages), "Floating windows" (none) and "Handwriting" (pages), the parameters and the
     * statement. The detail list holds the two selling points, a placeholder, then only the
     * features with pages, so "Handwriting" is entry 4 although it is row 4 after a skipped one.
     */
    @Test
    public void aFeatureOpensItsOwnDetailPastFeaturesWithoutPages() throws Exception {
        PadMainActivity home = PadHome.open(false);
        RecyclerView list = PadHome.secondPage(home, 8);
        // The three feature rows share type 2, so the types string pins down both the row order
        // and which rows are features.
        int[] types = new int[8];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        assertEquals("[5, 0, 2, 2, 2, 3, 4, 6]", Arrays.toString(types));

        // "Floating windows" has no pages, so tapping it starts nothing and PadHome.tap returns
        // null.
        assertNull(PadHome.tap(list, 3));
        // Row 4 maps to entry 4. Row 2 maps to entry 3, because entries 0 to 2 are the two selling
        // points and the placeholder.
        assertDetail(PadHome.tap(list, 4), 4, "Handwriting in detail");
        assertDetail(PadHome.tap(list, 2), 3, "Split screen in detail");
    }

    private static void assertDetail(Intent intent, int index, String text) throws InterruptedException {
        assertEquals(PadSpDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of matching.
        assertEquals(index, intent.getIntExtra(PadMainPageSecondFragment.EXTRA_DETAIL_INDEX, -1));
        PadSpDetailActivity detail = AppRunner.launch(PadSpDetailActivity.class, intent);
        // The five entries are the two selling points, the placeholder and the two features that
        // have pages.
        assertEquals(5, ((ViewPager2) detail.findViewById(R.id.sp_detail_viewpager)).getAdapter().getItemCount());
        assertTrue(text, AppRunner.waitFor(() -> AppRunner.texts(detail).contains(text), 10000));
    }
}
