/*
 * Hosts a ViewPagerEx whose adapter maps an effectively endless page range onto the added sliders.
 * A self-reposting runnable on a main-thread Handler drives the pager forward. Touches hold the
 * runnable and, when mAutoCycle is set, restart it as the touch ends; start, stop and pause all
 * act on that same pending runnable. runCycle always clears it before posting, so at most one step
 * is queued. Slide indices given to callers are pager positions reduced modulo the number of
 * sliders.
 */
package com.xiaomi.mihomemanager.widget.slider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.xiaomi.mihomemanager.widget.slider.SliderTypes.BaseSliderView;
import com.xiaomi.mihomemanager.widget.slider.Transformers.AccordionTransformer;
import com.xiaomi.mihomemanager.widget.slider.Transformers.BaseTransformer;
import com.xiaomi.mihomemanager.widget.slider.Transformers.FadeTransformer;
import com.xiaomi.mihomemanager.widget.slider.Transformers.FlipHorizontalTransformer;
import com.xiaomi.mihomemanager.widget.slider.Transformers.RotateUpTransformer;
import com.xiaomi.mihomemanager.widget.slider.Transformers.StackTransformer;
import com.xiaomi.mihomemanager.widget.slider.Transformers.ZoomInTransformer;
import com.xiaomi.mihomemanager.widget.slider.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * A slideshow of BaseSliderViews in a pager that runs on endlessly: after the last slide comes
 * the first again. Auto-cycling moves one slide every duration ms; a touch holds it until the
 * finger lifts.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Accordion, Fade, FlipHorizontal, RotateUp, Stack, ZoomIn
    }

    /**
     * Public, so callers can work on the pager directly.
     */
    public ViewPagerEx mViewPager;

    private final List<BaseSliderView> mSliders = new ArrayList<>();
    private final SliderAdapter mAdapter = new SliderAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Default delay between steps, in milliseconds.
     */
    private long mDuration = 4000;
    /** Auto-cycling is on; a pause or a touch only holds it. */
    private boolean mAutoCycle;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // With one slide or none there is nothing to move to. The task still reposts, so
            // cycling carries on once more slides are added.
            if (mAdapter.getCount() > 1) {
                // Moves one page forward in the endless range; the adapter maps that page back
                // onto a slide, so the first slide follows the last.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
            // Reads mDuration on every run, so a changed duration applies from the next step.
            mHandler.postDelayed(this, mDuration);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPagerEx(context);
        // The adapter is set once here; addSlider only notifies it.
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Time each slide stays, in ms; a running cycle uses it from its next step.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        // Going from one slide to two switches getCount from 1 to Integer.MAX_VALUE.
        mAdapter.notifyDataSetChanged();
    }

    public int getSliderSize() {
        return mSliders.size();
    }

    public void startAutoCycle() {
        mAutoCycle = true;
        runCycle();
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        holdCycle();
    }

    /**
     * Stops the running cycle but keeps auto-cycling on, so the next touch on the slider that ends
     * starts it again.
     */
    public void pauseAutoCycle() {
        holdCycle();
    }

    public BaseSliderView getCurrentSlider() {
        // Needs at least one slider. With none, getCurrentPosition returns 0 and get(0) throws.
        return mSliders.get(getCurrentPosition());
    }

    /**
     * Index of the shown slide among the added ones.
     */
    public int getCurrentPosition() {
        if (mSliders.isEmpty()) {
            return 0;
        }
        // For example, with 3 sliders, pager page 7 is slide 7 % 3 = 1.
        return mViewPager.getCurrentItem() % mSliders.size();
    }

    public void setPresetTransformer(Transformer transformer) {
        BaseTransformer pageTransformer;
        switch (transformer) {
            case Accordion:
                pageTransformer = new AccordionTransformer();
                break;
            case Fade:
                pageTransformer = new FadeTransformer();
                break;
            case FlipHorizontal:
                pageTransformer = new FlipHorizontalTransformer();
                break;
            case RotateUp:
                pageTransformer = new RotateUpTransformer();
                break;
            case Stack:
                pageTransformer = new StackTransformer();
                break;
            // The only value not listed above, ZoomIn, gets ZoomInTransformer.
            default:
                pageTransformer = new ZoomInTransformer();
                break;
        }
        // true makes the pager draw pages from last to first, which matters because the
        // transformers stack pages on top of each other.
        mViewPager.setPageTransformer(true, pageTransformer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down always holds the cycle, even when auto-cycling is off, so the
                // slide can't move while touched.
                holdCycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restarts only when auto-cycling is on, so a stopped cycle stays stopped and a
                // paused one resumes here.
                if (mAutoCycle) {
                    runCycle();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void runCycle() {
        mHandler.removeCallbacks(mCycleTask);
        // Removing first keeps a single pending step, and the next move comes a full mDuration
        // later.
        mHandler.postDelayed(mCycleTask, mDuration);
    }

    private void holdCycle() {
        mHandler.removeCallbacks(mCycleTask);
    }

    /**
     * With two slides or more the pager has practically no end; page p shows slide p % size.
     */
    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One slide or none gives the plain count, so the pager can't scroll past a single
            // slide.
            return mSliders.size() > 1 ? Integer.MAX_VALUE : mSliders.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getView builds a new view on each call, so one slider can back several live pages
            // without two pages sharing a view.
            View view = mSliders.get(position % mSliders.size()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because that is what instantiateItem returns.
            return view == object;
        }
    }
}
