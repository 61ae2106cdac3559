/*
 * Binds MutiVideoActivity's seven annotated view fields and routes clicks on the player view, the
 * full-screen back icon and the pause icon to its onViewClicked. Each clickable view is also kept
 * in a field of its own so unbind can detach its listener. The activity constructor binds against
 * the window's decor view. Calling unbind clears the fields and listeners and may be called only
 * once.
 */
package com.xiaomi.mihomemanager.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.R;

public class MutiVideoActivity_ViewBinding implements Unbinder {
  private MutiVideoActivity target;

  private View playerViewClick;
  private View fullScreenBackClick;
  private View videoPauseClick;

  @UiThread
  public MutiVideoActivity_ViewBinding(MutiVideoActivity target) {
    // Looks views up in the decor view, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MutiVideoActivity_ViewBinding(final MutiVideoActivity target, View source) {
    this.target = target;

    target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'mVideoContainer'", FrameLayout.class);
    target.videoPreviewImg = Utils.findRequiredViewAsType(source, R.id.video_preview_img, "field 'videoPreviewImg'", SimpleDraweeView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_category_indicator, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.player_view, "field 'playerView' and method 'onViewClicked'");
    target.playerView = Utils.castView(view, R.id.player_view, "field 'playerView'", PlayerView.class);
    playerViewClick = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // does not toggle pause twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_full_screen_back, "field 'mFullScreenBackIv' and method 'onViewClicked'");
    target.mFullScreenBackIv = Utils.castView(view, R.id.iv_full_screen_back, "field 'mFullScreenBackIv'", ImageView.class);
    fullScreenBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_pause, "field 'mVideoPause' and method 'onViewClicked'");
    target.mVideoPause = Utils.castView(view, R.id.iv_video_pause, "field 'mVideoPause'", ImageView.class);
    videoPauseClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.indicator_container, "field 'mIndicatorContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MutiVideoActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoContainer = null;
    target.videoPreviewImg = null;
    target.mRecyclerView = null;
    target.playerView = null;
    target.mFullScreenBackIv = null;
    target.mVideoPause = null;
    target.mIndicatorContainer = null;

    // The listeners are detached so the views no longer hold the anonymous classes that reference
    // the activity.
    playerViewClick.setOnClickListener(null);
    playerViewClick = null;
    fullScreenBackClick.setOnClickListener(null);
    fullScreenBackClick = null;
    videoPauseClick.setOnClickListener(null);
    videoPauseClick = null;
  }
}
