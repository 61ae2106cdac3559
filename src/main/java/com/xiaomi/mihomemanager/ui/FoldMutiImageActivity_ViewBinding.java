/*
 * ButterKnife binding for FoldMutiImageActivity. The constructor finds the list, the close button
 * and the down arrow under the given root and stores them in the activity's fields. It also wires
 * the close button through a debouncing listener to onViewClicked. unbind reverses this by
 * clearing the fields and the listener.
 */
package com.xiaomi.mihomemanager.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xiaomi.mihomemanager.R;

public class FoldMutiImageActivity_ViewBinding implements Unbinder {
  private FoldMutiImageActivity target;

  private View effectImgCloseView;

  @UiThread
  public FoldMutiImageActivity_ViewBinding(FoldMutiImageActivity target) {
    // Uses the window's decor view as the root, so the activity's content must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FoldMutiImageActivity_ViewBinding(final FoldMutiImageActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field if the id is missing or the
    // view has the wrong type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.fold_view_pager, "field 'viewPager'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.effect_img_close, "field 'effectImgClose' and method 'onViewClicked'");
    target.effectImgClose = Utils.castView(view, R.id.effect_img_close, "field 'effectImgClose'", ImageView.class);
    effectImgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.downIcon = Utils.findRequiredViewAsType(source, R.id.down_icon, "field 'downIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FoldMutiImageActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.effectImgClose = null;
    target.downIcon = null;

    effectImgCloseView.setOnClickListener(null);
    effectImgCloseView = null;
  }
}
