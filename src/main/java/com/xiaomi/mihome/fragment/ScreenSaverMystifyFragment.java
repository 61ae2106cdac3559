/*
 * Draws two animated line figures on a SurfaceView from a background thread and closes the
 * screensaver when tapped. The figures are sized from the surface once its first layout after
 * resume completes. DrawSence starts a loop when the surface is created that calls drawFrame about
 * every 10 ms, and clears a flag to end it when the surface is destroyed. Screen orientation
 * follows the same is_landscape rule as the other screensaver fragments.
 */
package com.xiaomi.mihome.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.mystify.Mystify;
import com.xiaomi.mihomemanager.GalleryActivity;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ScreenSaverActivity;

public class ScreenSaverMystifyFragment extends Fragment {
    /**
     * Holds two figures, created on the first layout in onResume and set to null in onDestroyView.
     * drawFrame calls that run while it is null throw inside the try and are caught there.
     */
    private Mystify[] mMystifys;

    private SurfaceView sfv;
    private SurfaceHolder holder;

    public static ScreenSaverMystifyFragment newInstance() {
        return new ScreenSaverMystifyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if ((MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.is_landscape != null)) {
            if ("0".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        View v = inflater.inflate(R.layout.mystify, container, false);
        View foreground_view = v.findViewById(R.id.foreground_view);
        foreground_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery opens only when price_pic_url is non-blank, details exist and
                // isClick is still false; the activity finishes in every case.
                if ((MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.price_pic_url != null) && !TextUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url.trim()) &&
                        (MiHomeManagerService.sInfo.details != null) && !ScreenSaverActivity.isClick) {
                    ScreenSaverActivity.isClick = true;
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
            }
        });

        sfv = (SurfaceView) v.findViewById(R.id.surfaceView);
        holder = sfv.getHolder();
        holder.addCallback(new DrawSence());

        return v;
    }

    /**
     * Runs on the drawing thread. It locks the canvas, clears it to black, draws both figures with
     * a fresh Paint and posts the frame. If anything throws after locking, the canvas is still
     * unlocked so the surface is not left locked.
     */
    void drawFrame() {
        System.out.println("123456: drawFrame()");
        Canvas c = null;
        try {
            c = holder.lockCanvas();
            if (c != null) {
                c.drawColor(Color.BLACK);
                for (int i = 0; i < 2; i++)
                    mMystifys[i].drawLines(c, new Paint());
            }
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        } catch (Throwable e) {
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits for layout so that getWidth and getHeight return real sizes. The listener removes
        // itself on its first call, using the older method name below API 16. Figures are created
        // only when absent, so a resume after a pause keeps the existing ones.
        sfv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    sfv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    sfv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (mMystifys == null) {
                    mMystifys = new Mystify[2];
                    for (int i = 0; i < 2; i++)
                        mMystifys[i] = new Mystify(sfv.getWidth(), sfv.getHeight());
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mMystifys = null;
    }

    /**
     * Each surfaceCreated starts a new thread whose loop runs until surfaceDestroyed clears
     * isRunning. An interrupt during the sleep is logged and the loop continues.
     */
    private class DrawSence implements SurfaceHolder.Callback {
        boolean isRunning;

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            isRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    while (isRunning) {
                        try {
                            Thread.sleep(10);
                            drawFrame();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The loop checks this flag before each sleep and draw, so at most one more frame may
            // be drawn after this call.
            isRunning = false;
        }
    }

}
