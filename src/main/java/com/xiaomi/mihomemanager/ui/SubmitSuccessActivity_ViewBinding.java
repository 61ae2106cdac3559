/*
 * Wires SubmitSuccessActivity's three annotated fields to views in its layout and routes
 * bottom-button clicks to onViewClicked; unbind undoes both. The one-argument constructor searches
 * the activity's decor view.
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
import com.xiaomi.mihomemanager.widget.OxygenTextView;

public class SubmitSuccessActivity_ViewBinding implements Unbinder {
  private SubmitSuccessActivity target;

  private View submitBottomBtnView;

  @UiThread
  public SubmitSuccessActivity_ViewBinding(SubmitSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubmitSuccessActivity_ViewBinding(final SubmitSuccessActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has the wrong type, and the message names
    // the field.
    target.mSubmitCountdownTv = Utils.findRequiredViewAsType(source, R.id.submit_countdown_tv, "field 'mSubmitCountdownTv'", OxygenTextView.class);
    target.mSubmitScanCodeImg = Utils.findRequiredViewAsType(source, R.id.submit_scan_code_img, "field 'mSubmitScanCodeImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.submit_bottom_btn, "field 'mSubmitBottomBtn' and method 'onViewClicked'");
    target.mSubmitBottomBtn = Utils.castView(view, R.id.submit_bottom_btn, "field 'mSubmitBottomBtn'", OxygenTextView.class);
    submitBottomBtnView = view;
    // DebouncingOnClickListener ignores clicks that follow each other in quick succession, so a
    // rapid double tap calls onViewClicked once.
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
    SubmitSuccessActivity target = this.target;
    // Clearing target first makes a second unbind throw. Releasing the fields and the click
    // listener then leaves the button holding no reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubmitCountdownTv = null;
    target.mSubmitScanCodeImg = null;
    target.mSubmitBottomBtn = null;

    submitBottomBtnView.setOnClickListener(null);
    submitBottomBtnView = null;
  }
}
