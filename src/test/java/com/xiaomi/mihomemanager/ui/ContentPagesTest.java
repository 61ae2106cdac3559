/*
 * Finds items by title with ContentFlow.item and hands them to Router.startActivity from a started
 * home. Each started screen is built with ContentFlow.next, then its pages, texts and visibility
 * are checked. The items come from the synced content for the device given to startHome. The video
 * checks read the URI of the media item each player holds, which shows whether a prefetched local
 * copy was chosen.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.util.Collections;

/**
 * The content screens Router opens from the homes' items: the page gallery, the video pages and
 * the image pages. Players don't decode here, so the tests check what they were given to play.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentPagesTest {

    @Test
    public void pageGalleryShowsTheChildPagesAndOpensTheirImagePages() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        Router.startActivity(home, ContentFlow.item("Highlights"));
        PageGalleryActivity gallery = ContentFlow.next(PageGalleryActivity.class);

        ViewPager pages = gallery.findViewById(R.id.page_viewpager);
        // The gallery's pager holds two pages.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.content_tv)).getText().toString());
        // The detail link opens the page behind the pager's current page, here the first.
        gallery.findViewById(R.id.see_detail_tv).performClick();
        MutiImageActivity camera = ContentFlow.next(MutiImageActivity.class);
        assertEquals(2, ((ViewPager) camera.findViewById(R.id.image_effect_viewpager)).getAdapter().getCount());
        // texts joins view texts with newlines, so Front and Back must be adjacent in view order.
        assertTrue(AppRunner.texts(camera).contains("Front\nBack"));
        assertNotNull(camera.findViewById(R.id.normal_image));

        // the second page: the colour-change page with its colours
        pages.setCurrentItem(1);
        // Switching to page 1 changes the shown text and the detail link's target.
        assertEquals("Colours", ((TextView) gallery.findViewById(R.id.content_tv)).getText().toString());
        gallery.findViewById(R.id.see_detail_tv).performClick();
        MutiImageActivity colours = ContentFlow.next(MutiImageActivity.class);
        assertEquals("Colours subtitle", ((TextView) colours.findViewById(R.id.colorSecondTitle)).getText().toString());
        assertEquals(2, ((RecyclerView) colours.findViewById(R.id.colorList)).getAdapter().getItemCount());
        // This page shows a colour list instead, so its image tab strip is gone.
        assertEquals(View.GONE, colours.findViewById(R.id.image_tab).getVisibility());
    }

    @Test
    public void specialEffectAndFoldImagePagesShowTheirImages() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        Router.startActivity(home, ContentFlow.item("Effects"));
        MutiImageActivity effects = ContentFlow.next(MutiImageActivity.class);
        assertNotNull(effects.findViewById(R.id.mask_view));
        assertTrue(AppRunner.texts(effects).contains("Front\nBack"));

        // the fold image list bounces its down arrow for ever: frames run only as time passes
        ShadowChoreographer.setPaused(true);
        // While the choreographer is paused, the endless animation doesn't spin during next's
        // waits.
        Router.startActivity(home, ContentFlow.item("Fold images"));
        FoldMutiImageActivity fold = ContentFlow.next(FoldMutiImageActivity.class);
        assertEquals(2, ((RecyclerView) fold.findViewById(R.id.fold_view_pager)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fold.findViewById(R.id.down_icon).getVisibility());
        // isFinishing turns true once the close button has called finish.
        fold.findViewById(R.id.effect_img_close).performClick();
        assertTrue(fold.isFinishing());
    }

    @Test
    public void videoPagesPlayTheHomesPrefetchedCopies() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        // the home fetched every video of the content ahead
        assertTrue(AppRunner.waitFor(() -> new File(Constant.RESOURCE_PATH + "demo.mp4").exists()
                && new File(Constant.RESOURCE_PATH + "dolby_demo.mp4").exists(), 20000));

        // The content's videos were fetched ahead, so the player must choose the local copy under
        // RESOURCE_PATH.
        Router.startActivity(home, ContentFlow.item("Videos"));
        VideoActivity video = ContentFlow.next(VideoActivity.class);
        assertEquals(Constant.RESOURCE_PATH + "demo.mp4", playing(video.findViewById(R.id.player_view)));

        Router.startActivity(home, ContentFlow.item("Sound"));
        MutiVideoActivity videos = ContentFlow.next(MutiVideoActivity.class);
        // The indicator lists the dolby video first, then the demo.
        assertTrue(AppRunner.texts(videos).contains("Dolby demo\nDemo video"));
        assertEquals(Constant.RESOURCE_PATH + "dolby_demo.mp4", playing(videos.findViewById(R.id.player_view)));
        RecyclerView indicator = videos.findViewById(R.id.video_category_indicator);
        // Clicking indicator position 2 switches the player to the demo copy.
        indicator.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Constant.RESOURCE_PATH + "demo.mp4", playing(videos.findViewById(R.id.player_view)));

        // a single video named dolby goes to the fold player
        DataItem dolby = ContentFlow.item("Sound");
        // Cuts Sound down to its first child. Only this parsed copy changes, and that copy is what
        // Router receives.
        dolby.dataItemList = Collections.singletonList(dolby.dataItemList.get(0));
        Router.startActivity(home, dolby);
        FoldVideoActivity fold = ContentFlow.next(FoldVideoActivity.class);
        // The fold player shows the path it plays in its text view.
        assertEquals(Constant.RESOURCE_PATH + "dolby_demo.mp4", ((TextView) fold.findViewById(R.id.textView)).getText().toString());
        assertTrue(fold.findViewById(R.id.btn_switch).isEnabled());
        // The seek bar may be gone or invisible; either passes.
        assertFalse(fold.findViewById(R.id.seekBar).getVisibility() == View.VISIBLE);
    }

    private static String playing(PlayerView playerView) {
        // Throws if the view has no player or no current item. The item is set even though nothing
        // decodes here.
        return playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }
}
