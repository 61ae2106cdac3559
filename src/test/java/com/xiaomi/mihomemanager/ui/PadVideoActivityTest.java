/*
 * Robolectric test of the pad home's video card. The card opens PadVideoActivity with the video
 * address in its videoUrl extra. The activity shows the ExoPlayer held by ExoPlayerManager, with
 * controls and a single media item, and its close button finishes it.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoPlayerManager;
import com.xiaomi.mihomemanager.ui.pad.PadHome;
import com.xiaomi.mihomemanager.ui.pad.PadMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PadVideoActivityTest {

    @Test
    public void theVideoCardOpensThePlayerOnTheVideoUrl() throws Exception {
        PadMainActivity home = PadHome.open(true);
        // The second page must hold five rows; the video card is at position 2.
        RecyclerView list = PadHome.secondPage(home, 5);

        Intent intent = PadHome.tap(list, 2);
        assertEquals(PadVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://api.mishow.mi.com/media/demo.mp4", intent.getStringExtra("videoUrl"));

        // the shared player is on the screen, with its controls, holding the one video
        PadVideoActivity video = AppRunner.launch(PadVideoActivity.class, intent);
        PlayerView player = video.findViewById(R.id.pad_player_view);
        // assertSame checks that the view holds the shared player instance itself, not a copy.
        assertSame(ExoPlayerManager.getInstance().getExoPlayer(), player.getPlayer());
        assertTrue(player.getUseController());
        assertEquals(1, player.getPlayer().getMediaItemCount());

        video.findViewById(R.id.video_close_btn).performClick();
        assertTrue(video.isFinishing());
    }
}
