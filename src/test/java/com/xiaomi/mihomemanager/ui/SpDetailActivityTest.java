/*
 * Checks the selling-point detail screen reached from the phone home list. Row 0 opens a two-page
 * detail whose second page holds a video, and row 2 opens a detail with a single video. Both cases
 * end with the player view holding a player, and the second case checks that it is the one
 * ExoPlayerManager returns, so the test relies on that manager sharing one player across detail
 * screens.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoPlayerManager;
import com.xiaomi.mihomemanager.widget.viewpager2.IndicatorView;
import com.xiaomi.mihomemanager.widget.viewpager2.InfiniteViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpDetailActivityTest {

    @Test
    public void sellingPointsOpenTheirPagesAndVideo() throws Exception {
        MainActivity home = PhoneHome.open(7);
        RecyclerView list = home.findViewById(R.id.main_recyclerview);

        // "Display" has two pages, an image and a video, in a pager with one dot per page
        PhoneHome.tap(list, 0);
        SpDetailActivity display = (SpDetailActivity) AppRunner.launchNext();
        assertTrue(AppRunner.waitFor(() -> display.findViewById(R.id.sp_detail_item_viewpager) != null, 10000));
        InfiniteViewPager2 pages = display.findViewById(R.id.sp_detail_item_viewpager);
        // InfiniteViewPager2 holds its ViewPager2 as child 0 and its IndicatorView as child 1. The
        // page count is read from the inner pager, so these casts break if the wrapper changes its
        // child order.
        ViewPager2 pager = (ViewPager2) pages.getChildAt(0);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertTrue(pages.getChildAt(1) instanceof IndicatorView);
        assertTrue(AppRunner.texts(display).contains("Display\nDisplay in detail\n"));
        assertTrue(PhoneHome.shows(display.findViewById(R.id.sp_detail_image), "https://api.mishow.mi.com/media/point_orange.png"));
        // the second page is the video: its player view gets the shared player
        pager.setCurrentItem(1, false);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(display).contains("Display video\nDisplay video in detail\n"), 10000));
        PlayerView pageVideo = display.findViewById(R.id.sp_detail_video);
        // The player can be attached after the page's texts show, so this polls for up to five
        // seconds rather than checking once.
        assertTrue(AppRunner.waitFor(() -> pageVideo.getPlayer() != null, 5000));
        display.findViewById(R.id.sp_detail_close).performClick();
        // The close button is expected to call finish inside performClick, which isFinishing
        // reports at once.
        assertTrue(display.isFinishing());

        // "Sound" is a single video, shown with its texts and the shared player
        PhoneHome.tap(list, 2);
        SpDetailActivity sound = (SpDetailActivity) AppRunner.launchNext();
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(sound).contains("Sound\nSound in detail\n"), 10000));
        PlayerView video = sound.findViewById(R.id.sp_detail_video);
        // Here the player is checked right after the texts appear, and by identity with the
        // manager's player rather than just being present.
        assertNotNull(video.getPlayer());
        assertEquals(ExoPlayerManager.getInstance().getExoPlayer(), video.getPlayer());
    }
}
