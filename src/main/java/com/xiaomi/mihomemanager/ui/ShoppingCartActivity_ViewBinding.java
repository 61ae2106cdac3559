/*
 * Wires eight views of a ShoppingCartActivity layout into its fields. Clicks on the select-all
 * checkbox and on the submit view both go to the same onViewClicked(View), which must tell them
 * apart by the view passed in. Lookups run against the given source view, by default the window's
 * decor view, and fail on a missing id or a wrong type. unbind nulls every field and both click
 * listeners, and a second unbind throws IllegalStateException.
 */
package com.xiaomi.mihomemanager.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

public class ShoppingCartActivity_ViewBinding implements Unbinder {
  private ShoppingCartActivity target;

  /**
   * Holds the checkbox view so unbind can remove the listener from it; view7f0b03e3 does the same
   * for the submit view.
   */
  private View view7f0b03d1;

  private View view7f0b03e3;

  @UiThread
  public ShoppingCartActivity_ViewBinding(ShoppingCartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingCartActivity_ViewBinding(final ShoppingCartActivity target, View source) {
    this.target = target;

    // One local is reused for both clickable views, and each is copied into its own field before
    // the next lookup overwrites it.
    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.shoppingcart_title_tv, "field 'mTitleTv'", OxygenTextView.class);
    target.mDetailTv = Utils.findRequiredViewAsType(source, R.id.shoppingcart_detail_tv, "field 'mDetailTv'", OxygenTextView.class);
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.shoppingcart_recyclerview, "field 'mRecyclerview'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.shoppingcart_allselect_cb, "field 'mAllselectCb' and method 'onViewClicked'");
    target.mAllselectCb = Utils.castView(view, R.id.shoppingcart_allselect_cb, "field 'mAllselectCb'", AppCompatCheckBox.class);
    view7f0b03d1 = view;
    // DebouncingOnClickListener ignores clicks that follow another in quick succession, so rapid
    // taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTotalCountTv = Utils.findRequiredViewAsType(source, R.id.shoppingcart_total_count_tv, "field 'mTotalCountTv'", OxygenTextView.class);
    target.mTotalPriceTv = Utils.findRequiredViewAsType(source, R.id.shoppingcart_total_price_tv, "field 'mTotalPriceTv'", OxygenTextView.class);
    view = Utils.findRequiredView(source, R.id.shoppingcart_submit_tv, "field 'mSubmitTv' and method 'onViewClicked'");
    target.mSubmitTv = Utils.castView(view, R.id.shoppingcart_submit_tv, "field 'mSubmitTv'", OxygenTextView.class);
    view7f0b03e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mShipAcountText = Utils.findRequiredViewAsType(source, R.id.shoppingcart_ship_acount_text, "field 'mShipAcountText'", OxygenTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the target's fields can still be cleared through it after this.target
    // is set to null.
    ShoppingCartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mDetailTv = null;
    target.mRecyclerview = null;
    target.mAllselectCb = null;
    target.mTotalCountTv = null;
    target.mTotalPriceTv = null;
    target.mSubmitTv = null;
    target.mShipAcountText = null;

    view7f0b03d1.setOnClickListener(null);
    view7f0b03d1 = null;
    view7f0b03e3.setOnClickListener(null);
    view7f0b03e3 = null;
  }
}
