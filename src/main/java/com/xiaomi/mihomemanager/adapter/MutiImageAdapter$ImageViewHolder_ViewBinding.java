/*
 * Looks up the single required image view for an ImageViewHolder and stores it in normalImg;
 * unbind clears that field and the holder reference, and throws if called a second time.
 */
package com.xiaomi.mihomemanager.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;

public class MutiImageAdapter$ImageViewHolder_ViewBinding implements Unbinder {
  private MutiImageAdapter.ImageViewHolder target;

  @UiThread
  public MutiImageAdapter$ImageViewHolder_ViewBinding(MutiImageAdapter.ImageViewHolder target,
      View source) {
    this.target = target;

    // Throws, naming normalImg, when the layout lacks normal_image or that view is not a
    // SimpleDraweeView.
    target.normalImg = Utils.findRequiredViewAsType(source, R.id.normal_image, "field 'normalImg'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MutiImageAdapter.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.normalImg = null;
  }
}
