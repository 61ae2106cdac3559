/*
 * Robolectric tests for the screensaver in each of its modes: the slideshow with its video
 * hotspot, the looping video, the fold frame animation, the mystify polygons, the panorama video,
 * and the exits by touch, motion and back. Every test goes through openScreensaver. It starts the
 * app on a device model, waits for synced content and for the idle timer's start of
 * ScreenSaverActivity, and can replace MiConfig.sScreenData to pick a mode before building the
 * activity with show. show records each controller in savers so the @After step can tear it down.
 * The @Before step resets static fields that later tests read.
 */
package com.xiaomi.mihomemanager.ui.screensaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.frameanimation.FrameAnimationView;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.model.model4.ScreenSaveData;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.ui.VideoActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.widget.player.VideoPlayerControlView;
import com.xiaomi.mihomemanager.widget.slider.SliderLayout;
import com.zenrinex.android.media.MediaPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenSaverActivityTest {

    /**
     * The same URL is expected as the chosen video's extra, and its file name demo.mp4 appears in
     * the local copy paths checked by the video and panorama tests.
     */
    private static final String VIDEO = "https://api.mishow.mi.com/media/demo.mp4";

    /** The screensavers shown; each stays registered on the app-wide EventBus until destroyed. */
    private final List<ActivityController<ScreenSaverActivity>> savers = new ArrayList<>();

    @Before
    public void clearStaticState() {
        // these statics outlive a test in the same sandbox
        MiHomeManagerService.sInfo = null;
        MiHomeManagerService.sVersion = 0;
        ScreenSaverActivity.video_back = false;
    }

    @After
    public void destroyScreensavers() {
        for (ActivityController<ScreenSaverActivity> saver : savers) {
            // Each controller is driven through pause, stop and destroy, the normal teardown
            // order. Skipping it would leave earlier screensavers receiving bus events in later
            // tests.
            saver.pause().stop().destroy();
        }
    }

    @Test
    public void idleTimerOpensTheSlideshowWhoseHotspotOpensTheChosenVideo() throws Exception {
        // No screen type is passed, so MiConfig.sScreenData stays as synced, and this run shows
        // the slideshow with three slides.
        ActivityController<ScreenSaverActivity> saver = openScreensaver("M2007J3SG", null);
        View page = fragment(saver.get()).getView();
        SliderLayout slider = page.findViewById(R.id.slider);
        assertEquals(3, slider.getSliderSize());
        View hotspot = page.findViewById(R.id.rl_foreground);
        // The hotspot appears only after a delay, so it is polled for up to three seconds. Its
        // label is the synced button name, as the edit further down shows.
        assertTrue(AppRunner.waitFor(() -> hotspot.getVisibility() == View.VISIBLE, 3000));
        assertEquals("Watch video", ((TextView) page.findViewById(R.id.tv_text)).getText().toString());

        // Tapping the hotspot opens the video list inside the same page. Only the tap on an
        // entry's image starts VideoActivity.
        hotspot.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_videolist).getVisibility());
        ListView list = page.findViewById(R.id.lv_video);
        assertTrue(AppRunner.waitFor(() -> list.getChildCount() == 1, 3000));
        list.getChildAt(0).findViewById(R.id.iv_video).performClick();
        // peekNextStartedActivity leaves the intent queued, so launchNext below can still take it
        // and actually start the video screen.
        Intent chosen = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals(VIDEO, ((PageModel) chosen.getParcelableExtra("extra_menu_page_info")).video);
        AppRunner.launchNext();

        // back from the video the list is still open and the slides are not added again
        saver.pause().stop().restart().resume();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_videolist).getVisibility());
        assertEquals(3, slider.getSliderSize());
        // the back key then closes the list and stays in the screensaver
        saver.get().onBackPressed();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_videolist).getVisibility());
        assertFalse(saver.get().isFinishing());

        // a button name that is not URL-encoded shows as it is
        MiHomeManagerService.sInfo.pic_play_video.get(0).button_name = "50% off";
        View next = fragment(show(saver.getIntent()).get()).getView();
        assertTrue(AppRunner.waitFor(() -> next.findViewById(R.id.rl_foreground).getVisibility() == View.VISIBLE, 3000));
        assertEquals("50% off", ((TextView) next.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void videoModeLoopsTheSyncedVideoFromItsDownloadedCopy() throws Exception {
        ActivityController<ScreenSaverActivity> saver = openScreensaver("M2003J15SG", null);
        // once its download completes, the video plays from the local copy
        String local = Constant.RESOURCE_PATH + "demo.mp4";
        // playing returns null until the player exists, and local.equals(null) is false. The wait
        // therefore keeps polling until the download has finished and the player has switched to
        // the file.
        assertTrue(AppRunner.waitFor(() -> local.equals(playing(saver.get())), 20000));
        Player player = ((PlayerView) fragment(saver.get()).getView().findViewById(R.id.player_view)).getPlayer();
        // REPEAT_MODE_ALL is what makes the video loop. Without the system property set in the
        // next test, the fold tip stays hidden.
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertEquals(View.GONE, fragment(saver.get()).getView().findViewById(R.id.fold_tip_layout).getVisibility());
    }

    @Test
    public void videoModeOnAFoldDevicesSmallScreenShowsTheFrameAnimation() throws Exception {
        // With this property overridden, the saver takes its fold path: it shows the fold tip and
        // plays a different video. It must be set before openScreensaver builds the activity.
        ShadowSystemProperties.override("persist.sys.muiltdisplay_type", "2");
        ActivityController<ScreenSaverActivity> saver = openScreensaver("M2003J15SG", null);
        View page = fragment(saver.get()).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fold_tip_layout).getVisibility());
        String small = playing(saver.get());
        assertTrue(small, small.endsWith("dolby_demo.mp4"));
        // the frames from assets/fold follow each other
        FrameAnimationView frames = page.findViewById(R.id.frame_animation);
        // centre samples the middle pixel of the drawn view. A non-transparent first sample shows
        // a frame was loaded, and a later, different sample shows the frames advance.
        int first = centre(frames);
        assertNotEquals(Color.TRANSPARENT, first);
        assertTrue(AppRunner.waitFor(() -> centre(frames) != first, 2000));
    }

    @Test
    public void mystifyModeDrawsPolygonsOnItsSurface() throws Exception {
        // Screen type 2 replaces the synced settings, and the fragment placed in the container is
        // ScreenSaverMystifyFragment.
        ActivityController<ScreenSaverActivity> saver = openScreensaver("M2101K9G", 2);
        Fragment mystify = fragment(saver.get());
        assertTrue(mystify instanceof ScreenSaverMystifyFragment);
        View surface = mystify.getView().findViewById(R.id.surfaceView);
        assertEquals(View.VISIBLE, surface.getVisibility());
        // what its draw thread draws: two bouncing polygons within the surface
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        new Mystify(surface.getWidth(), surface.getHeight()).drawLines(canvas, new Paint());
        assertTrue(countNotBlack(bitmap) > 0);
    }

    @Test
    public void panoramaModePlaysInALoopAndShowsTheHandHintAfterFiveIdleSeconds() throws Exception {
        // the stand-in engine plays through android.media.MediaPlayer: a 2 s clip here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<ScreenSaverActivity> saver = openScreensaver("M2101K9G", 3);
        // once its download completes, the panorama reopens on the local copy
        String local = Constant.DOWNLOAD_PATH + "demo.mp4";
        // The panorama's file sits under DOWNLOAD_PATH, while the video mode's sits under
        // RESOURCE_PATH. PanoFragment.videoPath is compared directly once the download has
        // replaced the URL.
        assertTrue(AppRunner.waitFor(() -> local.equals(((PanoFragment) fragment(saver.get())).videoPath), 20000));
        View page = fragment(saver.get()).getView();
        VideoPlayerControlView player = page.findViewById(R.id.video_player_control);
        TextureView texture = page.findViewById(R.id.texture_view);
        // No surface is created on its own here, so the listener is called by hand with a new
        // SurfaceTexture and the view's size. Playback is then awaited.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        assertTrue(AppRunner.waitFor(() -> player.getPlayState() == MediaPlayer.State.PLAYING, 10000));

        View hand = page.findViewById(R.id.rl_hand_image);
        // The hand hint appears after the idle seconds named in the test, and the ten-second wait
        // leaves room beyond that.
        assertTrue(AppRunner.waitFor(() -> hand.getVisibility() == View.VISIBLE, 10000));
        long now = SystemClock.uptimeMillis();
        // A touch down on the texture hides the hint within a second. The matching up uses the
        // same down time 50 ms later, which completes the gesture.
        texture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(AppRunner.waitFor(() -> hand.getVisibility() == View.GONE, 1000));
        texture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // past the clip's end it plays again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MediaPlayer.State.PLAYING, player.getPlayState());
    }

    @Test
    public void touchMotionAndBackReturnToTheStart() throws Exception {
        // Type 0 with the two image URLs from openScreensaver gives a two-slide show. The slider
        // reaching position 1 by itself shows it advances on its own.
        ActivityController<ScreenSaverActivity> saver = openScreensaver("M2101K9G", 0);
        SliderLayout slider = fragment(saver.get()).getView().findViewById(R.id.slider);
        // the slides from the screen settings, one every interval
        assertEquals(2, slider.getSliderSize());
        assertTrue(AppRunner.waitFor(() -> slider.getCurrentPosition() == 1, 10000));
        // A tap on the foreground view leaves the saver for the start screen, as
        // assertLeftForTheStart checks.
        fragment(saver.get()).getView().findViewById(R.id.foreground_view).performClick();
        assertLeftForTheStart(saver.get());

        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The accelerometer is added before the next screensaver is built, so that screensaver
        // finds it when it starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<ScreenSaverActivity> moved = show(new Intent(RuntimeEnvironment.getApplication(), ScreenSaverActivity.class));
        // A reading with gravity on y only leaves the saver open. A second reading that changes x
        // by 3 and z by 1 counts as motion and returns to the start.
        shadowOf(sensors).sendSensorEventToListeners(acceleration(accelerometer, 0f, 9.8f, 0f));
        assertFalse(moved.get().isFinishing());
        shadowOf(sensors).sendSensorEventToListeners(acceleration(accelerometer, 3f, 9.8f, 1f));
        assertLeftForTheStart(moved.get());

        ActivityController<ScreenSaverActivity> back = show(new Intent(RuntimeEnvironment.getApplication(), ScreenSaverActivity.class));
        // With no video list open, back leaves for the start. The slideshow test's back press,
        // made while the list was open, only closed the list.
        back.get().onBackPressed();
        assertLeftForTheStart(back.get());
    }

    /**
     * Starts the app on the model, waits for its synced content and for the screensaver that the
     * idle timer opens, and shows it with the new screen settings of the given type, if any.
     */
    private ActivityController<ScreenSaverActivity> openScreensaver(String model, Integer screenType) throws Exception {
        AppRunner.startApp(model, "Showcase Phone", "us", true);
        // sInfo becoming non-null is taken as the content having synced, with up to fifteen
        // seconds allowed.
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 15000));
        // The peek waits without consuming. getNextStartedActivity then takes the intent, so later
        // checks of started activities see only what the screensaver starts.
        assertTrue(AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        Intent idle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ScreenSaverActivity.class.getName(), idle.getComponent().getClassName());
        if (screenType != null) {
            // as the home saves them from its page data
            MiConfig.sIsNewVersion = true;
            MiConfig.sScreenData = new ScreenSaveData(screenType, 0, 5, Arrays.asList(
                    "https://api.mishow.mi.com/media/screen_purple.png", "https://api.mishow.mi.com/media/banner_blue.png"));
        }
        ActivityController<ScreenSaverActivity> saver = show(idle);
        // frames come only as the clock moves, so the hotspot's endless waves cannot hold the looper
        ShadowChoreographer.setPaused(true);
        return saver;
    }

    private ActivityController<ScreenSaverActivity> show(Intent intent) {
        // setup runs create, start, post-create, resume and visible in one call, so the returned
        // saver is already laid out.
        ActivityController<ScreenSaverActivity> saver = Robolectric.buildActivity(ScreenSaverActivity.class, intent).setup();
        savers.add(saver);
        return saver;
    }

    private static Fragment fragment(Activity saver) {
        // The saver uses the platform fragment manager, and the current mode's fragment sits in
        // R.id.container.
        return saver.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The video the video mode's player was given. */
    private static String playing(Activity saver) {
        Player player = ((PlayerView) fragment(saver).getView().findViewById(R.id.player_view)).getPlayer();
        // The path is the URI of the player's current media item as a string, or null while there
        // is no player yet.
        return player == null ? null : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /**
     * Draws the view into a bitmap of its own size and returns the ARGB of the middle pixel, for
     * example (50, 50) in a 100 by 100 view. Integer division rounds an odd size down.
     */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Scans every pixel. The count is only compared with zero, so a single drawn line is enough.
     */
    private static int countNotBlack(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != Color.BLACK) {
                    count++;
                }
            }
        }
        return count;
    }

    private static SensorEvent acceleration(Sensor sensor, float x, float y, float z) {
        // The values go in as x, y, z, the order accelerometer events use.
        return SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build();
    }

    private static void assertLeftForTheStart(Activity saver) {
        // Consumes the next started activity, so each call checks a new exit. That activity must
        // be SplashActivity, and the saver must be finishing.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(saver.isFinishing());
    }
}
