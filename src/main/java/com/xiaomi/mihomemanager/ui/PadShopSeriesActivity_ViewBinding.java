/*
 * Connects the three view fields of PadShopSeriesActivity to views looked up by id, and clears
 * them again. The one-argument constructor searches the activity window's decor view.
 * findRequiredViewAsType throws if a view is absent, and puts the quoted field name in the error
 * message.
 */
package com.xiaomi.mihomemanager.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

public class PadShopSeriesActivity_ViewBinding implements Unbinder {
  private PadShopSeriesActivity target;

  @UiThread
  public PadShopSeriesActivity_ViewBinding(PadShopSeriesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PadShopSeriesActivity_ViewBinding(PadShopSeriesActivity target, View source) {
    this.target = target;

    target.mSeriesIcon = Utils.findRequiredViewAsType(source, R.id.series_icon, "field 'mSeriesIcon'", SimpleDraweeView.class);
    target.mSeriesTitle = Utils.findRequiredViewAsType(source, R.id.series_title, "field 'mSeriesTitle'", OxygenTextView.class);
    target.mSeriesDetailList = Utils.findRequiredViewAsType(source, R.id.series_detail_list, "field 'mSeriesDetailList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PadShopSeriesActivity target = this.target;
    // Clearing target before the fields are nulled means a second unbind call hits this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeriesIcon = null;
    target.mSeriesTitle = null;
    target.mSeriesDetailList = null;
  }
}
