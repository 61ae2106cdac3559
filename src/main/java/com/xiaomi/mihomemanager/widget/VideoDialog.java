/*
 * Full-screen dialog that plays a video from a URL. The Builder inflates the video layout into a
 * new dialog. startPlayVideo binds the player from the shared ExoPlayerManager to the PlayerView
 * and starts it. create wires the close button and the cancel handling, both of which stop the
 * player and detach it, and then returns the same dialog instance the Builder created.
 */
package com.xiaomi.mihomemanager.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoPlayerManager;

public class VideoDialog extends Dialog {
    private VideoDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    public static class Builder {
        private VideoDialog mDialog;
        private View mLayout;
        private PlayerView playerView;
        private ImageView mCloseImage;

        public Builder(Context context) {
            mDialog = new VideoDialog(context, R.style.Dialog_Fullscreen);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.pad_main_video_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            playerView = mLayout.findViewById(R.id.main_video_dialog);
            mCloseImage = mLayout.findViewById(R.id.video_dialog_close);
        }

        public Builder startPlayVideo(@NonNull String url) {
            playVideo(playerView, url);
            return this;
        }

        public void playVideo(PlayerView playerView, String url) {
            SimpleExoPlayer exoPlayer = ExoPlayerManager.getInstance().getExoPlayer();
            // Playback controls are hidden, so the user can only close the dialog, not pause or
            // seek.
            playerView.setUseController(false);
            playerView.setPlayer(exoPlayer);
            ExoPlayerManager.getInstance().play(exoPlayer, Uri.parse(url));
        }

        public VideoDialog create() {
            // The close button stops playback here. Back-key cancel stops it in the cancel
            // listener below.
            mCloseImage.setOnClickListener(v -> {
                // There is no null check here, so this relies on startPlayVideo having attached a
                // player before the close button is tapped.
                playerView.getPlayer().stop();
                playerView.setPlayer(null);
                mDialog.dismiss();
            });
            mDialog.setOnCancelListener(d -> {
                // This check matters when the dialog is cancelled without a video ever having been
                // started.
                if (playerView.getPlayer() != null) {
                    playerView.getPlayer().stop();
                    playerView.setPlayer(null);
                }
            });
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // The back key cancels the dialog and runs the cancel listener, while touches outside
            // the video are ignored.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }

}
