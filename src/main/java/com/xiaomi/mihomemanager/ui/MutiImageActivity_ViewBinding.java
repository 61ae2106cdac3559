/*
 * Connects MutiImageActivity's @BindView fields and @OnClick handler to views in its layout, and
 * undoes that in unbind. The constructor looks up each required view by id, casts it to the field
 * type, and attaches a click listener to the close button that calls onViewClicked. unbind nulls
 * those fields and removes the listener, so the views no longer point back at the activity.
 */
package com.xiaomi.mihomemanager.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.widget.CustomViewPager;
import com.xiaomi.mihomemanager.widget.PagerSlidingTabStrip;

public class MutiImageActivity_ViewBinding implements Unbinder {
  private MutiImageActivity target;

  private View effectImgCloseView;

  @UiThread
  public MutiImageActivity_ViewBinding(MutiImageActivity target) {
    // The one-argument form searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MutiImageActivity_ViewBinding(final MutiImageActivity target, View source) {
    this.target = target;

    // A missing id or a wrong view type fails with an exception whose message names the field.
    target.imageEffectViewpager = Utils.findRequiredViewAsType(source, R.id.image_effect_viewpager, "field 'imageEffectViewpager'", CustomViewPager.class);
    target.imageTab = Utils.findRequiredViewAsType(source, R.id.image_tab, "field 'imageTab'", PagerSlidingTabStrip.class);
    View view;
    view = Utils.findRequiredView(source, R.id.effect_img_close, "field 'effectImgClose' and method 'onViewClicked'");
    target.effectImgClose = Utils.castView(view, R.id.effect_img_close, "field 'effectImgClose'", ImageView.class);
    effectImgCloseView = view;
    // The debouncing listener collapses quick repeated taps into one onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MutiImageActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageEffectViewpager = null;
    target.imageTab = null;
    target.effectImgClose = null;

    // The listener captured target, so it is removed along with the stored view.
    effectImgCloseView.setOnClickListener(null);
    effectImgCloseView = null;
  }
}
