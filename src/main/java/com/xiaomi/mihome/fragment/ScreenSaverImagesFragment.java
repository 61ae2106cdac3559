/*
 * Shows a full-screen slideshow of images taken from the shared service info's comma-separated
 * picture list. Each image loads from the download folder when present; otherwise it loads from
 * its URL and a redownload is queued. Whenever a page is selected, judgeStartAnimation checks that
 * page's video entry. If the entry has a button, it positions and labels the ripple layout and
 * posts START_ANIMATION to AnimationHandler, which starts three wave animations staggered by
 * OFFSET. Tapping the ripple opens a video list, pauses cycling and drops the wake lock and screen
 * flags; clear_foreground_view and judgeBack hide the list and resume cycling. Tapping the
 * background may open GalleryActivity and always finishes the activity.
 */
package com.xiaomi.mihome.fragment;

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

import com.xiaomi.mihome.adapter.VideoListAdapter;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.model.ImgFragmentEvent;
import com.xiaomi.mihome.model.MihomeInfo;
import com.xiaomi.mihome.slider.SliderLayout;
import com.xiaomi.mihome.slider.SliderTypes.BaseSliderView;
import com.xiaomi.mihome.slider.SliderTypes.TextSliderView;
import com.xiaomi.mihome.slider.Tricks.ViewPagerEx;
import com.xiaomi.mihomemanager.GalleryActivity;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ScreenSaverActivity;
import com.xiaomi.utils.DensityUtil;
import com.xiaomi.utils.FileUtils;
import com.xiaomi.utils.MiShowLog;
import com.xiaomi.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 轮播图 界面
 */
public class ScreenSaverImagesFragment extends Fragment{
    /**
     * Reset to false in onCreateView; judgeBack closes the video list only while this is true and
     * otherwise returns true at once.
     */
    public static boolean VideoDisplay = false;
    /**
     * Static and set to null in onDestroyView, which is why the page listener and the close paths
     * check it for null before use.
     */
    private static SliderLayout mSlider;
    /**
     * Video entry of the page whose ripple was last started; a ripple tap hands it to
     * VideoListAdapter.
     */
    public volatile MihomeInfo.PicToVideoModel tmp_pic_play_video;
    RelativeLayout rl_foreground;
    private View foreground_view;
    /**
     * True from a ripple tap until clear_foreground_view runs; while set, STOP_ANIMATION and the
     * page-scroll stop check leave the ripple running.
     */
    public static boolean foreground_view_visibility = false;
    ListView lv_video;
    TextView tv_text;
    VideoListAdapter video_list_adapter;
    private RelativeLayout rl_videolist;
    RelativeLayout rl_animation;
    /**
     * Position of the page whose ripple was last started; onPageScrolled compares the current
     * position with it to decide when to stop the ripple.
     */
    private int tmp_stop_pos;
    private int tmp_start_pos = 0;// 初始化轮播图的默认播放位置从0开始

    /**
     * Message codes that AnimationHandler switches on; all are sent as empty messages through
     * mHandler.
     */
    private static final int START_ANIMATION = 1;
    private static final int MSG_WAVE2_ANIMATION = 2;
    private static final int MSG_WAVE3_ANIMATION = 3;
    private static final int STOP_ANIMATION = 4;
    private static final int ANIMATION_VIEW_GONE = 5;
    /**
     * Delay in milliseconds between wave starts, so wave2 starts at 600 ms and wave3 at 1200 ms
     * after wave1.
     */
    private static final int OFFSET = 600;
    private AnimationSet mAnimationSet1;
    private AnimationSet mAnimationSet2;
    private AnimationSet mAnimationSet3;

    private ImageView mNormal;
    private ImageView mWave1;
    private ImageView mWave2;
    private ImageView mWave3;
    private Handler mHandler = new AnimationHandler();

    /**
     * Runs each ripple step as a posted message, so showing, staggering and stopping the waves
     * happen in message order.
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
                    // Ignored while the video list is open, so the ripple stays visible behind the
                    // list.
                    if (!foreground_view_visibility) {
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

    public static ScreenSaverImagesFragment newInstance() {
        return new ScreenSaverImagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so "back_press" events reach onEvent
        // only while the view exists.
        EventBus.getDefault().register(this);
        foreground_view_visibility = false;
        // is_landscape "0" selects portrait, any other non-null value selects landscape, and
        // missing info defaults to portrait.
        if ((MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.is_landscape != null)) {
            if ("0".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        VideoDisplay = false;
        View v = inflater.inflate(R.layout.image_fragment, container, false);
        mSlider = (SliderLayout) v.findViewById(R.id.slider);
        // Each slide stays for 8 seconds before auto cycling moves on.
        mSlider.setDuration(8 * 1000);

        // 点击时隐藏轮播图界面
        foreground_view = v.findViewById(R.id.foreground_view);
        foreground_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only when price_pic_url is non-blank, details exist and no
                // earlier tap has set isClick. Setting isClick blocks a second launch, and the
                // activity finishes in every case.
                if ((MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.price_pic_url != null) && !TextUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url.trim())
                        && (MiHomeManagerService.sInfo.details != null) && !ScreenSaverActivity.isClick) {
                    ScreenSaverActivity.isClick = true;
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
            }
        });

        // 点击时如果有动画显示播放列表布局
        rl_foreground = (RelativeLayout) v.findViewById(R.id.rl_foreground);
        rl_animation = (RelativeLayout) v.findViewById(R.id.rl_animation);
        rl_videolist = (RelativeLayout) v.findViewById(R.id.rl_videolist);
        lv_video = (ListView) v.findViewById(R.id.lv_video);
        tv_text = (TextView) v.findViewById(R.id.tv_text);
        // Opens the video list for the entry stored by judgeStartAnimation, pauses auto cycling
        // and lets the screen sleep and lock again.
        rl_foreground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foreground_view_visibility = true;
                video_list_adapter = new VideoListAdapter(getActivity(), tmp_pic_play_video);
                lv_video.setAdapter(video_list_adapter);
                rl_videolist.setVisibility(View.VISIBLE);
                // loadImages adds only TextSliderView instances, so this cast holds for the slides
                // it created.
                TextSliderView textSliderView = (TextSliderView) mSlider.getCurrentSlider();
                textSliderView.test();
                mSlider.pauseAutoCycle();
                // The lock is released only when held; any Throwable is swallowed so that a lock
                // problem cannot stop the window flags from being cleared.
                try {
                    if (ScreenSaverActivity.mWakeLock.isHeld()) {
                        ScreenSaverActivity.mWakeLock.release();
                    }
                } catch (Throwable e) {
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

        mNormal = (ImageView) v.findViewById(R.id.normal);
        mWave1 = (ImageView) v.findViewById(R.id.wave1);
        mWave2 = (ImageView) v.findViewById(R.id.wave2);
        mWave3 = (ImageView) v.findViewById(R.id.wave3);

        // Must run after every view above is bound, because judgeStartAnimation writes to
        // rl_animation and tv_text.
        loadImages();

        return v;
    }

    /**
     * 将切换隐藏轮播图之外的操作写到onResume()
     */
    public void onResume() {
        if ((rl_videolist != null) && (rl_videolist.getVisibility() == View.VISIBLE)) {
            if (mHandler == null) {
                mHandler = new AnimationHandler();
            }
            mHandler.sendEmptyMessageDelayed(START_ANIMATION, 0);
        }
        clear_foreground_view();

        MiShowLog.d("ScreenSaverImagesFragment", "fragment  onResume video_back = " + ScreenSaverActivity.video_back);

        if (ScreenSaverActivity.video_back) {
            ScreenSaverActivity.video_back = false;
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // instance state is deliberately not saved
    }

    /**
     * Stops auto cycling and clears the static slider so that later listener calls and judgeBack
     * do nothing; also pairs the EventBus unregister with the register in onCreateView.
     */
    @Override
    public void onDestroyView() {
        if (mSlider != null) {
            mSlider.destroyDrawingCache();
            mSlider.stopAutoCycle();
        }
        mSlider = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Builds one slide per URL and then installs the page listener that starts and stops the
     * ripple. The first ripple check runs for tmp_start_pos even when the list is empty and no
     * slides were added.
     */
    private void loadImages() {
        if ((MiHomeManagerService.sInfo != null) && !TextUtils.isEmpty(MiHomeManagerService.sInfo.pic_url_list)) {
            String[] tempList = MiHomeManagerService.sInfo.pic_url_list.split(",");
            String imgsPath = ScreenSaverActivity.PATH + "/Download/";

            if ((tempList != null) && (tempList.length > 0)) {
                for (int i = 0; i < tempList.length; i++) {
                    TextSliderView textSliderView = new TextSliderView(getActivity());
                    // The local file name is the text after the last '/', so "a/b/c.jpg" becomes
                    // "c.jpg" in the download folder.
                    String imgName = tempList[i].substring(tempList[i].lastIndexOf("/") + 1);

                    if (!FileUtils.isFileExist(imgsPath + imgName)) {
                        textSliderView.image(tempList[i]).setScaleType(BaseSliderView.ScaleType.CenterInside);
                        // Shows the remote image for now and asks the service to fetch the file
                        // again; the video fragment passes 1 instead of 0 to the same call.
                        MiHomeManagerService.downFailedFile(tempList[i], 0);
                    } else {
                        File temp = new File(imgsPath + imgName);
                        textSliderView.image(temp).setScaleType(BaseSliderView.ScaleType.CenterInside);
                    }
                    mSlider.addSlider(textSliderView);
                }
                mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            }
        }

        // Checks the ripple for the first page, which is position 0 until a page change updates
        // tmp_start_pos.
        judgeStartAnimation(tmp_start_pos);

        mSlider.mViewPager.setOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // mSlider can already be null here if onDestroyView ran.
                if (mSlider != null) {
                    tmp_start_pos = mSlider.getCurrentPosition();
                    judgeStartAnimation(tmp_start_pos);
                }

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Stops the ripple once the slider moves one page past tmp_stop_pos, or wraps to 0
                // from the last index. Example: with 4 pictures and the ripple on page 3, reaching
                // page 0 stops it. Nothing stops while the video list is open.
                if ((foreground_view_visibility == false) && (mSlider != null) && ((mSlider.getCurrentPosition() == (tmp_stop_pos + 1)) || ((mSlider.getCurrentPosition() == 0) && (MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.pic_url_list != null) &&
                        (tmp_stop_pos == (MiHomeManagerService.sInfo.pic_url_list.split(",").length - 1))))) {
                    if (mHandler == null) {
                        mHandler = new AnimationHandler();
                    }
                    mHandler.sendEmptyMessageDelayed(STOP_ANIMATION, 0);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Acts only when pic_play_video has an entry at this index and that entry's show_button is
     * non-zero. The three animation sets are built lazily, once each.
     */
    private void judgeStartAnimation(int tmp_start_pos) {
        if ((MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.pic_play_video != null) && (tmp_start_pos < MiHomeManagerService.sInfo.pic_play_video.size()) && (MiHomeManagerService.sInfo.pic_play_video.get(tmp_start_pos).show_button != 0)) {
            if (mAnimationSet1 == null) {
                mAnimationSet1 = initAnimationSet();
            }

            if (mAnimationSet2 == null) {
                mAnimationSet2 = initAnimationSet();
            }

            if (mAnimationSet3 == null) {
                mAnimationSet3 = initAnimationSet();
            }
            // The entry is read at the slider's current position, which also becomes the reference
            // for the stop check in onPageScrolled.
            tmp_stop_pos = mSlider.getCurrentPosition();
            tmp_pic_play_video = MiHomeManagerService.sInfo.pic_play_video.get(tmp_stop_pos);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_animation.getLayoutParams();
            // The entry's coordinates are divided by 3 and offset before dp conversion. Example:
            // posy 600 gives a top margin of 150 dp and posx 600 gives a left margin of 70 dp.
            layoutParams.topMargin = DensityUtil.dip2px(tmp_pic_play_video.posy / 3 - 50);
            layoutParams.leftMargin = DensityUtil.dip2px(tmp_pic_play_video.posx / 3 - 130);
            layoutParams.rightMargin = 0;
            layoutParams.bottomMargin = 0;
            rl_animation.setLayoutParams(layoutParams);

            try {
                // The button name is URL-decoded as UTF-8. Malformed percent-encoding raises
                // IllegalArgumentException, in which case the raw name is shown, and an empty name
                // clears the label.
                if ((tmp_pic_play_video.button_name != null) && !StringUtils.isEmpty(tmp_pic_play_video.button_name)) {
                    tv_text.setText(URLDecoder.decode(tmp_pic_play_video.button_name, "UTF-8").toString());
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
            // After 500 ms the handler makes the overlay visible and starts the waves.
            mHandler.sendEmptyMessageDelayed(START_ANIMATION, 500);

        }
    }

    /**
     * 动画集合
     */
    private AnimationSet initAnimationSet() {
        AnimationSet as = new AnimationSet(true);
        ScaleAnimation sa = new ScaleAnimation(1f, 2.3f, 1f, 2.3f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        sa.setDuration(1800);
        sa.setRepeatCount(Animation.INFINITE);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
        aa.setDuration(1800);
        aa.setRepeatCount(Animation.INFINITE);

        as.addAnimation(sa);
        as.addAnimation(aa);

        return as;
    }

    /**
     * 显示波纹效果
     */
    private void showWaveAnimation() {
        // Together with the two delayed messages, this produces three overlapping rings 600 ms
        // apart, each cycling endlessly.
        mWave1.startAnimation(mAnimationSet1);
        if (mHandler == null) {
            mHandler = new AnimationHandler();
        }
        mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
        mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, 2 * OFFSET);
    }

    /**
     * 清除波纹效果
     */
    private void clearWaveAnimation() {
        mWave1.clearAnimation();
        mWave2.clearAnimation();
        mWave3.clearAnimation();
    }

    /**
     * Returns true when there is nothing to close. Otherwise it hides the video list, resumes
     * cycling, calls delete on the current slide and returns false.
     */
    public boolean judgeBack() {
        if ((rl_videolist == null) || (mSlider == null) || (VideoDisplay == false))
            return true;
        VideoDisplay = false;
        rl_videolist.setVisibility(View.INVISIBLE);
        mSlider.startAutoCycle();
        TextSliderView textSliderView = (TextSliderView) mSlider.getCurrentSlider();
        textSliderView.delete();
        return false;
    }

    @Subscribe
    public void onEvent(ImgFragmentEvent event) {
        // Only the exact message "back_press" closes the video list.
        if (TextUtils.equals(event.getMsg(), "back_press"))
            clear_foreground_view();
    }

    private void clear_foreground_view() {
        // Acts only when a ripple tap opened the list, video_back is false and the views still
        // exist; it undoes the tap by hiding the list and restarting the cycle.
        if ((foreground_view_visibility == true) && (ScreenSaverActivity.video_back == false) && (rl_videolist != null) && (mSlider != null)) {
            rl_videolist.setVisibility(View.INVISIBLE);
            foreground_view_visibility = false;
            mSlider.startAutoCycle();

            TextSliderView textSliderView = (TextSliderView) mSlider.getCurrentSlider();
            textSliderView.delete();
        }
    }
}
