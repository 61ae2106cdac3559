/*
 * Binds the series grid and banner fields of the activity to their views by id, and clears them
 * again on unbind.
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

public class PadShopMainActivity_ViewBinding implements Unbinder {
    private PadShopMainActivity target;

    @UiThread
    public PadShopMainActivity_ViewBinding(PadShopMainActivity target) {
        // Searches from the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PadShopMainActivity_ViewBinding(PadShopMainActivity target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has another type; the quoted text names the
        // field in that error.
        target.mSeriesList = Utils.findRequiredViewAsType(source, R.id.series_list, "field 'mSeriesList'", RecyclerView.class);
        target.mBanner = Utils.findRequiredViewAsType(source, R.id.pad_banner, "field 'mBanner'", SimpleDraweeView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PadShopMainActivity target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSeriesList = null;
        target.mBanner = null;
    }
}
