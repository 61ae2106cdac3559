/*
 * Declares the click callbacks for video player controls. Each receives the clicked view, and the
 * whole/split and pan-ball callbacks also receive an int chosen by the caller.
 */
package com.xiaomi.mihomemanager.widget.player;

import android.view.View;

public interface VideoPlayerOnClickListener {
    void onBackClick(View paramView);

    void onSourceClick(View paramView);

    void onWholeSplitClick(View paramView, int paramInt);

    void onPanBallClick(View paramView, int paramInt);

    void onDownloadClick(View paramView);

    void onDeleteClick(View paramView);

    void onUploadClick(View paramView);

    void onShareClick(View paramView);

    void onEditClick(View paramView);

    void onLikeClick(View paramView);

    void onPlayPauseClick(View paramView);
}
