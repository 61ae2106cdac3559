/*
 * Runs a screen-saver slideshow and overlays a pulsing hotspot on slides that have a linked video
 * list. The slide URLs come from either MiConfig.sScreenData (new version) or the comma-separated
 * pic_url_list of MiHomeManagerService.sInfo. onCreateView sets orientation and slide interval and
 * wires two taps: one on the background leaves the screen saver, one on the hotspot opens the
 * video list. onResume loads the slides once and installs a page listener. That listener calls
 * judgeStartAnimation, which places the hotspot and posts START_ANIMATION to AnimationHandler, and
 * it posts STOP_ANIMATION when the pager leaves that slide. The static foreground_view_visibility
 * flag marks an open video list; clear_foreground_view closes it on resume and on a back_press
 * EventBus event.
 */
package com.xiaomi.mihomemanager.ui.screensaver;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.VideoListAdapter;
import com.xiaomi.mihomemanager.model.ContentInfo;
import com.xiaomi.mihomemanager.model.ImgFragmentEvent;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.GalleryActivity;
import com.xiaomi.mihomemanager.ui.SettingsActivity;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.MiShowLog;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.widget.slider.SliderLayout;
import com.xiaomi.mihomemanager.widget.slider.SliderTypes.BaseSliderView;
import com.xiaomi.mihomemanager.widget.slider.SliderTypes.TextSliderView;
import com.xiaomi.mihomemanager.widget.slider.Tricks.ViewPagerEx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenSaverImagesFragment extends Fragment {
    private SliderLayout mSlider;
    private View foreground_view;
    RelativeLayout rl_foreground;
    RelativeLayout rl_animation;
    private RelativeLayout rl_videolist;
    ListView lv_video;
    VideoListAdapter video_list_adapter;
    /**
     * The pic_play_video entry of the slide where the hotspot last started; the hotspot tap hands
     * it to VideoListAdapter.
     */
    public volatile ContentInfo.PicToVideoModel tmp_pic_play_video;
    /**
     * True while the video list is open; STOP_ANIMATION and the page-scroll stop check both do
     * nothing while it is set. It is static, so every instance shares it, and onCreateView resets
     * it to false.
     */
    public static boolean foreground_view_visibility = false;
    public static boolean VideoDisplay = false;
    /**
     * tmp_start_pos is the page last reported by onPageSelected (0 before any page change);
     * tmp_stop_pos is the slide index where the hotspot was last started.
     */
    private int tmp_start_pos = 0;
    private int tmp_stop_pos;
    private ImageView mWave1, mWave2, mWave3;
    private static final int START_ANIMATION = 1;
    private static final int MSG_WAVE2_ANIMATION = 2;
    private static final int MSG_WAVE3_ANIMATION = 3;
    private static final int STOP_ANIMATION = 4;
    private static final int ANIMATION_VIEW_GONE = 5;
    /**
     * Delay in ms between the starts of the three waves: wave1 at 0, wave2 at 600, wave3 at 1200.
     */
    private static final int OFFSET = 600;
    TextView tv_text;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new AnimationHandler();
    /**
     * One set per wave ImageView, each created lazily in judgeStartAnimation before its first use.
     */
    private AnimationSet mAnimationSet1;
    private AnimationSet mAnimationSet2;
    private AnimationSet mAnimationSet3;

    public static ScreenSaverImagesFragment newInstance() {
        ScreenSaverImagesFragment f = new ScreenSaverImagesFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with unregister in onDestroyView; without it onEvent never receives back_press.
        EventBus.getDefault().register(this);
        // With new-version screen data, orientation 0 means portrait and any other value means
        // landscape. In legacy mode "0" means portrait and "1" means landscape, any other string
        // leaves the orientation unchanged, and missing info means portrait.
        if (MiConfig.sIsNewVersion && MiConfig.sScreenData != null) {
            if (MiConfig.sScreenData.orientation == 0) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (MiHomeManagerService.sInfo != null && MiHomeManagerService.sInfo.is_landscape != null) {
                if ("0".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if ("1".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        foreground_view_visibility = false;
        VideoDisplay = false;
        View image_fragment = inflater.inflate(R.layout.image_fragment, container, false);
        mSlider = (SliderLayout) image_fragment.findViewById(R.id.slider);
        if (MiConfig.sIsNewVersion && MiConfig.sScreenData != null) {
            // interval is in seconds, e.g. 5 gives 5000 ms per slide; legacy mode always uses 4000
            // ms.
            mSlider.setDuration(MiConfig.sScreenData.interval * 1000L);
        } else {
            mSlider.setDuration(4000);
        }

        foreground_view = image_fragment.findViewById(R.id.foreground_view);
        // Does nothing when pref_status_bar_enable is false. A non-empty SKU pref, new-version
        // mode, or a legacy empty price_pic_url goes to SplashActivity. Otherwise only a tap while
        // isClick is still false picks a target: Splash for product type "MiPhone", Gallery for
        // any other. The activity finishes on every tap that passes the pref check, even when no
        // intent was built.
        foreground_view.setOnClickListener(v -> {
            if (!Preference.getBooleanPref(MiHomeApp.getContext(), "pref_status_bar_enable", true)) {
                return;
            }
            Intent intent = null;
            String mj_firmware_version = Preference.getStringPref(MiHomeApp.getContext(), "pref_show_mj_device_sku", "");
            if (!TextUtils.isEmpty(mj_firmware_version)) {
                ScreenSaverActivity.isClick = true;
                intent = new Intent(getActivity(), SplashActivity.class);
            } else if (MiConfig.sIsNewVersion) {
                ScreenSaverActivity.isClick = true;
                intent = new Intent(getActivity(), SplashActivity.class);
            } else if (MiHomeManagerService.sInfo != null) {
                if (StringUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url)) {
                    ScreenSaverActivity.isClick = true;
                    intent = new Intent(getActivity(), SplashActivity.class);
                } else if (!ScreenSaverActivity.isClick) {
                    ScreenSaverActivity.isClick = true;
                    String smart_product_type = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_TYPE, "MiPhone");
                    if (TextUtils.equals(smart_product_type, "MiPhone")) {
                        intent = new Intent(getActivity(), SplashActivity.class);
                    } else {
                        intent = new Intent(getActivity(), GalleryActivity.class);
                    }
                 }
            }
            if (intent != null) {
                // On fold devices the target starts only in large-screen mode, but the screen
                // saver still finishes below.
                if (Device.IS_FOLD_DEVICE) {
                    if (Device.inLargeScreen()) {
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
            getActivity().finish();
        });

        rl_foreground = (RelativeLayout) image_fragment.findViewById(R.id.rl_foreground);
        rl_animation = (RelativeLayout) image_fragment.findViewById(R.id.rl_animation);
        rl_videolist = (RelativeLayout) image_fragment.findViewById(R.id.rl_videolist);
        lv_video = (ListView) image_fragment.findViewById(R.id.lv_video);
        tv_text = (TextView) image_fragment.findViewById(R.id.tv_text);
        // Setting the flag first keeps the page-scroll and STOP_ANIMATION handlers from hiding the
        // hotspot while the list is open. Auto-cycling is paused, the wake lock is released, and
        // the window flags are cleared so the device can lock and sleep while the list is up. The
        // casts require the host to be a ScreenSaverActivity and the current slide to be a
        // TextSliderView.
        rl_foreground.setOnClickListener(v -> {
            foreground_view_visibility = true;
            video_list_adapter = new VideoListAdapter(getActivity(), tmp_pic_play_video);
            lv_video.setAdapter(video_list_adapter);
            rl_videolist.setVisibility(View.VISIBLE);
            ((TextSliderView) mSlider.getCurrentSlider()).test();
            mSlider.pauseAutoCycle();
            ((ScreenSaverActivity)getActivity()).releaseWakeLock();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        });

        mWave1 = (ImageView) image_fragment.findViewById(R.id.wave1);
        mWave2 = (ImageView) image_fragment.findViewById(R.id.wave2);
        mWave3 = (ImageView) image_fragment.findViewById(R.id.wave3);
        return image_fragment;
    }

    @Override
    public void onResume() {
        // If the video list was still open when the fragment paused, the hotspot waves restart at
        // once.
        if(rl_videolist != null && rl_videolist.getVisibility() == View.VISIBLE) {
            if (mHandler == null) {
                mHandler = new AnimationHandler();
            }
            mHandler.sendEmptyMessageDelayed(START_ANIMATION, 0);
        }
        // This runs before video_back is reset. Returning from a video (video_back true) therefore
        // keeps the list open this once, and a later resume or back_press closes it.
        clear_foreground_view();
        MiShowLog.d("ScreenSaverImagesFragment", "fragment  onResume video_back = " + ScreenSaverActivity.video_back);
        if(ScreenSaverActivity.video_back){
            ScreenSaverActivity.video_back = false;
        }
        // The slides are added once; adding them again on a later resume would shift the slide
        // positions past the first round away from pic_play_video.
        if (mSlider.getSliderSize() == 0) {
            loadImages();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // mSlider is nulled after cycling stops, so the null checks in onPageSelected and
        // clear_foreground_view skip work once the view is gone.
        if (mSlider != null) {
            mSlider.destroyDrawingCache();
            mSlider.stopAutoCycle();
        }
        mSlider = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Adds one TextSliderView per non-empty URL, so slide indices count only added slides. For
     * example, "a,,b" gives slide 0 = a and slide 1 = b, and String.split drops trailing empty
     * entries. The Accordion transformer is set only in legacy mode. The slide at tmp_start_pos is
     * then checked for a hotspot, and the page listener is installed.
     */
    private void loadImages() {
        if (MiConfig.sIsNewVersion && MiConfig.sScreenData != null && MiConfig.sScreenData.urlList != null && !MiConfig.sScreenData.urlList.isEmpty()) {
            for (String url : MiConfig.sScreenData.urlList) {
                TextSliderView textSliderView = new TextSliderView(getActivity());
                if (!TextUtils.isEmpty(url)) {
                    textSliderView.image(url).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                    mSlider.addSlider(textSliderView);
                }
            }
        } else {
            if (MiHomeManagerService.sInfo != null && !TextUtils.isEmpty(MiHomeManagerService.sInfo.pic_url_list)) {
                String[] pic_urls = MiHomeManagerService.sInfo.pic_url_list.split(",");
                if (pic_urls.length > 0) {
                    for (String url : pic_urls) {
                        TextSliderView textSliderView = new TextSliderView(getActivity());
                        if (!TextUtils.isEmpty(url)) {
                            textSliderView.image(url).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                            mSlider.addSlider(textSliderView);
                        }
                    }
                    mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                }
            }
        }
        // A single slide, or none, does not cycle.
        if (mSlider.getSliderSize() > 1) {
                mSlider.startAutoCycle();
        } else {
            mSlider.stopAutoCycle();
        }
        judgeStartAnimation(tmp_start_pos);
        mSlider.mViewPager.setOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the video list is open, scrolling never stops the hotspot.
                if (!foreground_view_visibility) {
                    // Stops the hotspot once the pager leaves tmp_stop_pos. That means the next
                    // index, or a wrap to 0 when tmp_stop_pos was the last slide added to the
                    // slider.
                    if (mSlider.getCurrentPosition() == tmp_stop_pos + 1 || mSlider.getCurrentPosition() == 0 && tmp_stop_pos == mSlider.getSliderSize() - 1) {
                        if (mHandler == null) {
                            mHandler = new AnimationHandler();
                        }
                        mHandler.sendEmptyMessageDelayed(STOP_ANIMATION, 0);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against callbacks arriving after onDestroyView nulled mSlider.
                if (mSlider != null) {
                    tmp_start_pos = mSlider.getCurrentPosition();
                    judgeStartAnimation(tmp_start_pos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Acts only when pic_play_video has an entry at this position with show_button nonzero;
     * otherwise the hotspot is left as it is. The margins map the entry's posx/posy into dp. For
     * example, posx 900 and posy 600 give a left margin of 900/3-130 = 170 dp and a top margin of
     * 600/3-50 = 150 dp, converted by DensityUtil.dip2px. The label is URL-decoded ("Watch%20now"
     * becomes "Watch now"); a malformed escape throws IllegalArgumentException, and the raw text
     * is shown instead. The waves start 500 ms later.
     */
    private void judgeStartAnimation(int position) {
        if (MiHomeManagerService.sInfo != null && MiHomeManagerService.sInfo.pic_play_video != null && position < MiHomeManagerService.sInfo.pic_play_video.size() && MiHomeManagerService.sInfo.pic_play_video.get(position).show_button != 0) {
            if (mAnimationSet1 == null) {
                mAnimationSet1 = initAnimationSet();
            }
            if (mAnimationSet2 == null) {
                mAnimationSet2 = initAnimationSet();
            }
            if (mAnimationSet3 == null) {
                mAnimationSet3 = initAnimationSet();
            }
            // tmp_stop_pos comes from the slider's current position, not the position parameter;
            // the two are the same when called from onPageSelected.
            tmp_stop_pos = mSlider.getCurrentPosition();
            tmp_pic_play_video = MiHomeManagerService.sInfo.pic_play_video.get(tmp_stop_pos);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_animation.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(tmp_pic_play_video.posy / 3f - 50);
            layoutParams.leftMargin = DensityUtil.dip2px(tmp_pic_play_video.posx / 3f - 130);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            rl_animation.setLayoutParams(layoutParams);
            try {
                if (tmp_pic_play_video.button_name != null && !StringUtils.isEmpty(tmp_pic_play_video.button_name)) {
                    tv_text.setText(URLDecoder.decode(tmp_pic_play_video.button_name, "UTF-8"));
                } else {
                    tv_text.setText("");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                tv_text.setText(tmp_pic_play_video.button_name);
            }
            if (mHandler == null) {
                mHandler = new AnimationHandler();
            }
            mHandler.sendEmptyMessageDelayed(START_ANIMATION, 500);
        }
    }
    /**
     * Scales each wave from 1x to 2.3x about its centre while fading alpha from 1 to 0.1 over 1800
     * ms, repeating without end; only clearAnimation stops it. The true argument makes both
     * animations share one interpolator.
     */
    private AnimationSet initAnimationSet() {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2.3f, 1, 2.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setDuration(1800);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    private void showWaveAnimation() {
        mWave1.startAnimation(mAnimationSet1);
        if (mHandler == null) {
            mHandler = new AnimationHandler();
        }
        // Waves 2 and 3 are started later through the handler rather than here, so the three rings
        // pulse out of phase.
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, 2 * OFFSET);
    }
    private void clearWaveAnimation() {
        mWave1.clearAnimation();
        mWave2.clearAnimation();
        mWave3.clearAnimation();
    }
    /**
     * START shows the hotspot container and starts the wave chain. STOP hides it and clears the
     * waves only while no video list is open. ANIMATION_VIEW_GONE closes the list. As an inner
     * class it reads and writes the fragment's views directly.
     */
    public class AnimationHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_ANIMATION:
                    rl_foreground.setVisibility(View.VISIBLE);
                    showWaveAnimation();
                    break;

                case MSG_WAVE2_ANIMATION:
                    mWave2.startAnimation(mAnimationSet2);
                    break;

                case MSG_WAVE3_ANIMATION:
                    mWave3.startAnimation(mAnimationSet3);
                    break;

                case STOP_ANIMATION:
                    if(!foreground_view_visibility) {
                        rl_foreground.setVisibility(View.INVISIBLE);
                        clearWaveAnimation();
                    }
                    break;
                case ANIMATION_VIEW_GONE:
                    clear_foreground_view();
                    break;
            }
        }

    }
    /**
     * Only the "back_press" message closes the video list; other messages are ignored.
     */
    @Subscribe
    public void onEvent(ImgFragmentEvent event) {
        if(TextUtils.equals(event.getMsg(), "back_press")) {
            clear_foreground_view();
        }
    }
    /**
     * Acts only when the list is open and the activity is not returning from a video, and only
     * while the views still exist. delete() on the current slide is the counterpart of the test()
     * call made by the hotspot tap.
     */
    private void clear_foreground_view() {
        if (foreground_view_visibility && !ScreenSaverActivity.video_back) {
            if(rl_videolist != null && mSlider != null) {
                rl_videolist.setVisibility(View.INVISIBLE);
                foreground_view_visibility = false;
                ((TextSliderView) mSlider.getCurrentSlider()).delete();
            }
        }
    }

}
