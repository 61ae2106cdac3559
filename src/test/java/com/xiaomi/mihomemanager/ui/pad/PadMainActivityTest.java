/*
 * Robolectric test of the pad home, opened through the PadHome helpers, covering its second page
 * and what the first start caches for the next one. The single test runs in a fixed order. It
 * checks the cached page-data preference and MiConfig.sScreenData, then the second page's view
 * types and texts. Last, it relaunches from SplashActivity and checks that the home comes up with
 * a filled pager and list, both at once and after a three-second wait.
 */
package com.xiaomi.mihomemanager.ui.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PadMainActivityTest {

    @Test
    public void padStartsOnItsHomeWithTheStandInsPageData() throws Exception {
        PadMainActivity home = PadHome.open(true);
        // The returned list is the one the later type and text checks read, and five items are
        // expected. That matches the five view types collected below.
        RecyclerView list = PadHome.secondPage(home, 5);

        // the reply is cached for the pages and its screensaver settings are taken
        assertTrue(Preference.getStringPref(RuntimeEnvironment.getApplication(), Constant.MAIN_SELLING_PAD_LOCAL_DATA, "")
                .contains("\"indexUrl\":\"https://api.mishow.mi.com/media/screen_purple.png\""));
        assertEquals(1, MiConfig.sScreenData.type);
        assertEquals(Arrays.asList("https://api.mishow.mi.com/media/demo.mp4"), MiConfig.sScreenData.urlList);

        // first page: overseas the price and compare buttons are hidden
        assertEquals(View.GONE, home.findViewById(R.id.goto_price_btn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.goto_compare_btn).getVisibility());

        // second page: two selling-point cards, the video card, then the parameters
        int[] types = new int[5];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        // Comparing the Arrays.toString form means a failure prints the whole order of types, not
        // just the first position that differs.
        assertEquals("[1, 1, 7, 3, 4]", Arrays.toString(types));
        list.scrollToPosition(4);
        // Scrolling to the last position binds the parameters row after layout, so its text is
        // polled for up to ten seconds. Only then is the exact newline-joined block asserted.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(home).contains("8720 mAh battery"), 10000));
        assertTrue(AppRunner.texts(home).contains("Specifications\n11\" 120 Hz display\n8720 mAh battery\nQuad speakers"));

        // the next start opens the home at once from the cached model and page, then refreshes it
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // launchNext takes the activity the splash screen started. The cast fails if the splash
        // opened anything other than the pad home.
        PadMainActivity cached = (PadMainActivity) AppRunner.launchNext();
        assertNotNull(((ViewPager2) cached.findViewById(R.id.pad_main_viewpager2)).getAdapter());
        assertEquals(5, ((RecyclerView) cached.findViewById(R.id.main_recyclerview)).getAdapter().getItemCount());
        PadHome.secondPage(cached, 5);
        // A condition that never holds simply lets the clock and background work run for three
        // seconds, so the refresh has time to land. The count of 5 afterwards shows the refresh
        // keeps the list the same size.
        AppRunner.waitFor(() -> false, 3000);
        assertEquals(5, ((RecyclerView) cached.findViewById(R.id.main_recyclerview)).getAdapter().getItemCount());
    }
}
