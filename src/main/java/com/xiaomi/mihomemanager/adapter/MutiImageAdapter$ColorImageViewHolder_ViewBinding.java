/*
 * Connects a ColorImageViewHolder to the views of its inflated layout and later disconnects it.
 * The constructor looks up six views by id, each required to exist with the stated class, and
 * stores them in the holder fields. unbind nulls those fields and drops the holder reference, so
 * it may be called only once per binding.
 */
package com.xiaomi.mihomemanager.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

public class MutiImageAdapter$ColorImageViewHolder_ViewBinding implements Unbinder {
  private MutiImageAdapter.ColorImageViewHolder target;

  @UiThread
  public MutiImageAdapter$ColorImageViewHolder_ViewBinding(
      MutiImageAdapter.ColorImageViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception carrying the quoted field description if the id is absent
    // from source or the view has a different class.
    target.title = Utils.findRequiredViewAsType(source, R.id.colorTitle, "field 'title'", OxygenTextView.class);
    target.secondTitle = Utils.findRequiredViewAsType(source, R.id.colorSecondTitle, "field 'secondTitle'", OxygenTextView.class);
    target.colorImageView = Utils.findRequiredViewAsType(source, R.id.colorImage, "field 'colorImageView'", SimpleDraweeView.class);
    target.colorRecyclerView = Utils.findRequiredViewAsType(source, R.id.colorList, "field 'colorRecyclerView'", RecyclerView.class);
    target.pageLayout = Utils.findRequiredViewAsType(source, R.id.pageLayout, "field 'pageLayout'", SimpleDraweeView.class);
    target.colorNotes = Utils.findRequiredViewAsType(source, R.id.colorNotes, "field 'colorNotes'", OxygenTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MutiImageAdapter.ColorImageViewHolder target = this.target;
    // A second unbind call arrives here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.secondTitle = null;
    target.colorImageView = null;
    target.colorRecyclerView = null;
    target.pageLayout = null;
    target.colorNotes = null;
  }
}
