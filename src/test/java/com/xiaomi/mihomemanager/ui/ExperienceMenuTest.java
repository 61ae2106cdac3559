/*
 * Opens MoreExperienceActivity with pages parsed from PAGES, then drives its list, the
 * FloatMenuView it adds to the window, MenuActivity and DetailExperienceActivity by clicks. Each
 * started screen is checked through ContentFlow.next or nextIntent. floatMenu finds the menu view
 * among the shadow window manager's views. The float button is tapped several times in one test,
 * and its open or closed state carries over from one tap to the next, so the steps must stay in
 * this order.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.ui.menu.FloatMenuView;
import com.xiaomi.mihomemanager.ui.menu.MenuActivity;
import com.xiaomi.mihomemanager.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;

/**
 * The experience pages and their float menu: the more page (started by its intent with the pages)
 * hands its pages to the float menu; the menu and the pages' buttons open the pages through Router.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExperienceMenuTest {

    /**
     * Base for every image and video address in PAGES; the video check also expects it as the
     * fallback address.
     */
    private static final String MEDIA = "https://api.mishow.mi.com/media/";

    /**
     * Three pages in list order, with link_type "1" (detail texts and two buttons), "7" and "6" (a
     * video); tests click by position, so reordering the pages changes which screen opens.
     */
    private static final String PAGES = "["
            + "{\"link_type\":\"1\",\"page1_title\":\"Camera\",\"page1_image\":\"" + MEDIA + "point_orange.png\","
            + "\"page2_image\":\"" + MEDIA + "banner_blue.png\",\"page2_title\":\"Night mode\","
            + "\"page2_describe\":\"Clear shots at night\",\"text_color\":\"#FFFFFF\",\"position\":2,"
            + "\"buttons\":[{\"linktype\":\"7\",\"tex\":\"Samples\"},{\"linktype\":\"3\",\"tex\":\"More\"}]},"
            + "{\"link_type\":\"7\",\"page1_title\":\"Grid\",\"page1_image\":\"" + MEDIA + "point_green.png\"},"
            + "{\"link_type\":\"6\",\"page1_title\":\"Video\",\"page1_image\":\"" + MEDIA + "screen_purple.png\","
            + "\"video\":\"" + MEDIA + "demo.mp4\"}]";

    @Test
    public void morePageFillsTheFloatMenuWhoseItemsOpenThePages() throws Exception {
        MoreExperienceActivity more = openMorePage();
        assertEquals("Experiences", ((TextView) more.findViewById(R.id.tv_more_title)).getText().toString());
        // One list row per page, so three.
        assertEquals(3, ((RecyclerView) more.findViewById(R.id.more_action_list)).getAdapter().getItemCount());

        // the float menu over the page opens the menu of the same pages; a second tap closes it
        floatMenu(more).findViewById(R.id.menu_btn).performClick();
        // Built from the started intent instead of ContentFlow.next so that a later intent can be
        // delivered to this same instance.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
                ContentFlow.nextIntent(MenuActivity.class)).setup();
        assertTrue(AppRunner.texts(menu.get()).contains("Camera\nGrid\nVideo"));
        ContentFlow.frames(menu.get(), 50);
        floatMenu(more).findViewById(R.id.menu_btn).performClick();
        // The second tap's intent goes to the existing menu as a new intent, and that menu
        // finishing shows the tap closed it.
        menu.newIntent(ContentFlow.nextIntent(MenuActivity.class));
        assertTrue(menu.get().isFinishing());

        floatMenu(more).findViewById(R.id.menu_btn).performClick();
        MenuActivity again = ContentFlow.next(MenuActivity.class);
        ((RecyclerView) again.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(again.isFinishing());
        ImageActivity images = ContentFlow.next(ImageActivity.class);
        assertEquals(2, ((ViewPager) images.findViewById(R.id.view_pager)).getAdapter().getCount());

        RecyclerView list = more.findViewById(R.id.more_action_list);
        list.scrollToPosition(2);
        // Scrolling alone does not bind the row at once; the holder for position 2 is awaited for
        // up to 1000 ms before it is clicked.
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null, 1000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        VideoActivity video = ContentFlow.next(VideoActivity.class);
        // the video is played from the copy the home fetched ahead, if it is there
        String local = Constant.RESOURCE_PATH + "demo.mp4";
        // The expected address is the local copy under Constant.RESOURCE_PATH when that file
        // exists, and the remote one otherwise.
        assertEquals(new File(local).exists() ? local : MEDIA + "demo.mp4", ((com.google.android.exoplayer2.ui.PlayerView) video.findViewById(R.id.player_view))
                .getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // the float menu still counts its menu as open: its close request finds no menu on top
        floatMenu(more).findViewById(R.id.menu_btn).performClick();
        // The new menu finishing at once shows that this tap was sent as a close request.
        assertTrue(ContentFlow.next(MenuActivity.class).isFinishing());
    }

    @Test
    public void detailPageShowsItsTextsAndItsButtonsOpenSamplesAndTheMorePage() throws Exception {
        MoreExperienceActivity more = openMorePage();
        ((RecyclerView) more.findViewById(R.id.more_action_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailExperienceActivity detail = ContentFlow.next(DetailExperienceActivity.class);
        assertTrue(AppRunner.texts(detail).contains("Camera\nNight mode\nClear shots at night\nSamples\nMore"));

        // samples are the demo images that the sync fetched
        File demo = new File(Constant.PATH + "/mm_midemo/");
        // Waits up to 10000 ms for both demo images in mm_midemo before the samples button is
        // used.
        assertTrue(AppRunner.waitFor(() -> new File(demo, "point_orange.png").exists() && new File(demo, "point_green.png").exists(), 10000));
        detail.findViewById(R.id.left_experience_btn).performClick();
        FullScreenImageGalleryActivity samples = ContentFlow.next(FullScreenImageGalleryActivity.class);
        assertEquals(2, ((ViewPager) samples.findViewById(R.id.vp)).getAdapter().getCount());

        detail.findViewById(R.id.right_experience_btn).performClick();
        MoreExperienceActivity morePage = ContentFlow.next(MoreExperienceActivity.class);
        // The more page opened from the detail takes its title from the page's page1Title and
        // lists the same three pages.
        assertEquals("Camera", ((TextView) morePage.findViewById(R.id.tv_more_title)).getText().toString());
        assertEquals(3, ((RecyclerView) morePage.findViewById(R.id.more_action_list)).getAdapter().getItemCount());
    }

    /** Starts the app to its home and opens the more page by its intent, with the pages. */
    private static MoreExperienceActivity openMorePage() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        ArrayList<PageModel> pages = GsonUtils.getInstance().fromJson(PAGES, new TypeToken<ArrayList<PageModel>>() { }.getType());
        // A PageModel with only page1Title set supplies the more page's heading.
        PageModel title = new PageModel();
        title.page1Title = "Experiences";
        return AppRunner.launch(MoreExperienceActivity.class, new Intent(home, MoreExperienceActivity.class)
                .putExtra("extra_home_page_info", title).putParcelableArrayListExtra("extra_more_page_info", pages));
    }

    private static FloatMenuView floatMenu(Activity activity) {
        // Every view the activity's window manager holds is scanned; the first FloatMenuView wins,
        // and none found fails with an AssertionError.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Activity.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view instanceof FloatMenuView) {
                return (FloatMenuView) view;
            }
        }
        throw new AssertionError("no float menu");
    }
}
