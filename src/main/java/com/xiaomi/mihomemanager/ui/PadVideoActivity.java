/*
 * Plays the video named by the "videoUrl" intent extra and sends analytics events for the screen.
 * onCreate wires the close button and the player view, then playVideo attaches the player taken
 * from ExoPlayerManager and starts the URI. Every onResume sends a view event, and the close
 * button sends an exit event before it finishes. Both events carry the URL. onDestroy stops the
 * player and detaches it from the view.
 */
package com.xiaomi.mihomemanager.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoPlayerManager;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;

public class PadVideoActivity extends BaseActivity implements View.OnClickListener {
    private PlayerView playerView;
    private ImageView closeBtn;
    private String url;

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_pad_video, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeBtn = (ImageView) findViewById(R.id.video_close_btn);
        closeBtn.setOnClickListener(this);
        playerView = (PlayerView) findViewById(R.id.pad_player_view);
        // The extra is required, because playVideo passes it to Uri.parse, which does not accept
        // null.
        url = getIntent().getStringExtra("videoUrl");
        playVideo(url);
    }

    @Override
    public void onClick(View v) {
        // The event is sent before finish so it is recorded while the screen is still active.
        FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_kspdetailexit").setLink(url).setKeyValue("ms_b_position", "1").build());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseManager.getInstance().viewEvent(new Track.Builder().setTip("ms_kspdetailview").setLink(url).setKeyValue("ms_b_position", "1").build());
    }

    @Override
    protected void onDestroy() {
        // getPlayer returns the player attached in playVideo. It is stopped and unset here so
        // playback does not continue after the screen is gone.
        playerView.getPlayer().stop();
        playerView.setPlayer(null);
        super.onDestroy();
    }

    private void playVideo(String url) {
        SimpleExoPlayer player = ExoPlayerManager.getInstance().getExoPlayer();
        playerView.setUseController(true);
        playerView.setPlayer(player);
        ExoPlayerManager.getInstance().play(player, Uri.parse(url));
    }
}
