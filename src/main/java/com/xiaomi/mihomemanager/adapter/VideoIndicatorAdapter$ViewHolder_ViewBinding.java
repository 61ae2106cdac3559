/*
 * Binds one VideoIndicatorAdapter row holder. The constructor finds the tv_category view inside
 * the row layout and stores it in the holder's mCategoryTv. unbind clears that field and drops the
 * holder reference.
 */
package com.xiaomi.mihomemanager.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xiaomi.mihomemanager.R;

public class VideoIndicatorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoIndicatorAdapter.ViewHolder target;

  @UiThread
  public VideoIndicatorAdapter$ViewHolder_ViewBinding(VideoIndicatorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mCategoryTv = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mCategoryTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoIndicatorAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoryTv = null;
  }
}
