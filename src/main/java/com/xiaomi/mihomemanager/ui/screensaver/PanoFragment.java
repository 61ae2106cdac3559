/*
 * Plays a looping panoramic video in a full-screen control view and shows a hand hint image once
 * the screen has gone five seconds without a touch. onCreateView locks the orientation from the
 * service info. init then picks the video source and configures the player: it prefers a
 * downloaded copy and otherwise streams the URL while requesting a download. Every touch on the
 * player sends HAND_VIEW_GONE to ViewHandler, which hides the hint and restarts a five-second
 * delayed HAND_VIEW_VISIBLE. Lifecycle callbacks are forwarded to the player, and onPause/onResume
 * carry the play position across a pause.
 */
package com.xiaomi.mihomemanager.ui.screensaver;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.widget.player.PanoramaControlView;
import com.xiaomi.mihomemanager.widget.player.VideoPlayerControlView;

public class PanoFragment extends Fragment {
    private static final int HAND_VIEW_VISIBLE = 1;
    private static final int HAND_VIEW_GONE = 2;
    Context context;
    String videoPath;
    RelativeLayout rl_hand_image;
    private VideoPlayerControlView videoPlayerControlView;

    /**
     * Position captured in onPause and restored in onResume; 0 for a fresh fragment.
     */
    private int mCurrentPlayPosition = 0;
    ViewHandler viewHandler;

    public static PanoFragment newInstance() {
        PanoFragment fragment = new PanoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // Any non-null is_landscape value selects landscape, not only "1".
        if (MiHomeManagerService.sInfo != null && MiHomeManagerService.sInfo.is_landscape != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View mainView = inflater.inflate(R.layout.fragment_pano, container, false);
        init(mainView);
        return mainView;
    }

    public void init(View mainView) {
        rl_hand_image = mainView.findViewById(R.id.rl_hand_image);
        ImageView imageView = mainView.findViewById(R.id.hand_image);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Hint sized to 30% of screen height and 20% of width, e.g. 648 x 216 px on a 2160 x 1080
        // display.
        params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.3);
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.2);
        imageView.setLayoutParams(params);
        // Keeps only the text after the last '/', the file name looked up in DOWNLOAD_PATH.
        // MiHomeManagerService.sInfo and its vedio_url must be non-null before init runs.
        String video_url = MiHomeManagerService.sInfo.vedio_url.substring(MiHomeManagerService.sInfo.vedio_url.lastIndexOf("/") + 1);
        if (FileUtils.isFileExist(Constant.DOWNLOAD_PATH + video_url)) {
            videoPath = Constant.DOWNLOAD_PATH + video_url;
        } else {
            // With no local copy, streams the remote URL and asks the download utility to fetch it
            // into DOWNLOAD_PATH.
            videoPath = MiHomeManagerService.sInfo.vedio_url;
            NetroidDownLoadUtil.getInstance().downFailedFile(Constant.DOWNLOAD_PATH,videoPath,1 );
        }
        videoPlayerControlView = (VideoPlayerControlView) mainView.findViewById(R.id.video_player_control);
        videoPlayerControlView.setKeepScreenOn(true);//保持常亮
        videoPlayerControlView.setVideoURI(videoPath);
        videoPlayerControlView.setLoopPlay(true);
        videoPlayerControlView.setCurrentPlayStatus(true);
        videoPlayerControlView.setOrientation(0);
        videoPlayerControlView.setWatchModel(1);
        videoPlayerControlView.setRenderModel(3);
        // Down, up and tap each restart the idle timer via HAND_VIEW_GONE. The listener reads
        // viewHandler only when it fires, which is after the assignment below.
        videoPlayerControlView.setOnTouchScreenListener(new PanoramaControlView.OnTouchScreenListener() {
            @Override
            public void onSingleTapUp(PanoramaControlView view) {
                viewHandler.sendEmptyMessage(HAND_VIEW_GONE);
            }

            @Override
            public void onActionDown(PanoramaControlView view) {
                viewHandler.sendEmptyMessage(HAND_VIEW_GONE);
            }

            @Override
            public void onActionUp(PanoramaControlView view) {
                viewHandler.sendEmptyMessage(HAND_VIEW_GONE);
            }
        });
        viewHandler = new ViewHandler();
        // Starts the first five-second wait so the hint appears even if the screen is never
        // touched.
        viewHandler.sendEmptyMessage(HAND_VIEW_GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        videoPlayerControlView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the position saved in onPause before resuming, so playback continues rather
        // than restarting.
        videoPlayerControlView.setCurrentPlayPosition(mCurrentPlayPosition);
        videoPlayerControlView.setCurrentPlayStatus(true);
        videoPlayerControlView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoPlayerControlView.onPause();
        videoPlayerControlView.setCurrentPlayStatus(false);
        // Read after the player is paused and kept for the next onResume.
        mCurrentPlayPosition = videoPlayerControlView.getCurrentPlayPosition();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoPlayerControlView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlayerControlView.onDestroy();
    }

    /**
     * Created in init on the thread running onCreateView, so messages are handled on that thread
     * and may update the views.
     */
    public class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HAND_VIEW_VISIBLE:
                    // While the player reports scrolling, the hint stays hidden and GONE is sent
                    // to restart the five-second wait.
                    if (videoPlayerControlView.getScrollState()) {
                        viewHandler.sendEmptyMessage(HAND_VIEW_GONE);
                    } else {
                        rl_hand_image.setVisibility(View.VISIBLE);
                    }
                    break;
                case HAND_VIEW_GONE:
                    rl_hand_image.setVisibility(View.GONE);
                    if (viewHandler != null) {
                        // Removing the pending VISIBLE first keeps at most one delayed show
                        // queued, so repeated touches push the hint back rather than stacking
                        // timers.
                        viewHandler.removeMessages(HAND_VIEW_VISIBLE);
                        viewHandler.sendEmptyMessageDelayed(HAND_VIEW_VISIBLE, 5000);
                    }
                    break;
            }
        }
    }
}
