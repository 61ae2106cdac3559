/*
 * Fills a MaskViewHolder with its image view and its mask progress view from the inflated layout,
 * and clears both on unbind. The target reference is nulled first in unbind, so a repeated call
 * throws instead of clearing twice.
 */
package com.xiaomi.mihomemanager.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.widget.Mask.MaskProgressView;

public class MutiImageAdapter$MaskViewHolder_ViewBinding implements Unbinder {
  private MutiImageAdapter.MaskViewHolder target;

  @UiThread
  public MutiImageAdapter$MaskViewHolder_ViewBinding(MutiImageAdapter.MaskViewHolder target,
      View source) {
    this.target = target;

    target.specialImg = Utils.findRequiredViewAsType(source, R.id.special_img, "field 'specialImg'", SimpleDraweeView.class);
    // Both lookups are required; a missing id or a view of another class throws with the quoted
    // field name.
    target.maskView = Utils.findRequiredViewAsType(source, R.id.mask_view, "field 'maskView'", MaskProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MutiImageAdapter.MaskViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.specialImg = null;
    target.maskView = null;
  }
}
