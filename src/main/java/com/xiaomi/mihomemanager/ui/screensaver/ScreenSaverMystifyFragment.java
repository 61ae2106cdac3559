/*
 * Draws an animated line screen saver on a SurfaceView and leaves the screen saver when its
 * overlay is tapped. onCreateView sets orientation from MiHomeManagerService.sInfo, wires the tap,
 * and attaches a DrawSence callback. surfaceCreated starts a thread that calls drawFrame about
 * every 10 ms until surfaceDestroyed clears a volatile flag. The two Mystify objects that
 * drawFrame paints are created in onResume after layout, once the SurfaceView size is known, and
 * dropped in onDestroyView.
 */
package com.xiaomi.mihomemanager.ui.screensaver;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.GalleryActivity;
import com.xiaomi.mihomemanager.ui.SettingsActivity;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;

public class ScreenSaverMystifyFragment extends Fragment {
    public static ScreenSaverMystifyFragment newInstance() {
        ScreenSaverMystifyFragment f = new ScreenSaverMystifyFragment();
        return f;
    }

    // 设置Surfaceview
    private SurfaceView sfv;
    private SurfaceHolder holder;

    // 存放mystify对象
    private Mystify mMystifys[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // "0" means portrait, any other non-null value means landscape, and missing info means
        // portrait.
        if(MiHomeManagerService.sInfo != null && MiHomeManagerService.sInfo.is_landscape != null) {
            if("0".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View mystify_fragment = inflater.inflate(R.layout.mystify, container, false);
        mystify_fragment.findViewById(R.id.foreground_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty SKU pref or an empty price_pic_url goes to SplashActivity. With
                // details present and isClick still false, product type "MiPhone" goes to Splash
                // and any other to Gallery. In every other case nothing starts, but the activity
                // still finishes.
                Intent intent = null;
                String mj_firmware_version = Preference.getStringPref(MiHomeApp.getContext(), "pref_show_mj_device_sku", "");
                if (!TextUtils.isEmpty(mj_firmware_version)) {
                    ScreenSaverActivity.isClick = true;
                    intent = new Intent(getActivity(), SplashActivity.class);
                } else if (MiHomeManagerService.sInfo != null) {
                    if (StringUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url)) {
                        ScreenSaverActivity.isClick = true;
                        intent = new Intent(getActivity(), SplashActivity.class);
                    } else if (MiHomeManagerService.sInfo.details != null && !ScreenSaverActivity.isClick) {
                        ScreenSaverActivity.isClick = true;
                        String smart_product_type = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_TYPE, "MiPhone");
                        if (TextUtils.equals(smart_product_type, "MiPhone")) {
                            intent = new Intent(getActivity(), SplashActivity.class);
                        } else {
                            intent = new Intent(getActivity(), GalleryActivity.class);
                        }
                    }                }
                if (intent != null) {
                    startActivity(intent);
                }
                getActivity().finish();

            }
        });
        sfv = (SurfaceView) mystify_fragment.findViewById(R.id.surfaceView);

        holder = sfv.getHolder();
        holder.addCallback(new DrawSence());
        return mystify_fragment;
    }

    private class DrawSence implements SurfaceHolder.Callback {
        /**
         * Volatile so the render thread sees the false written by surfaceDestroyed; it is checked
         * again after the sleep so no frame is drawn once the surface is gone.
         */
        volatile boolean isRunning = false;
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            isRunning = true;
            // A new thread starts on each surfaceCreated and exits when isRunning turns false.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isRunning) {
                        try {
                            Thread.sleep(10);
                            if(isRunning)
                            drawFrame();
                            // 绘制多边形
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }).start();

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isRunning = false;
        }
    }
    /**
     * lockCanvas gives null when the surface is not ready, and that frame is then skipped. The
     * canvas is posted only when it was locked, and posting also releases it. The catch-all also
     * covers frames drawn while mMystifys is still null before layout or after onDestroyView.
     */
    void drawFrame(){
        SurfaceHolder sfh = holder;
        Canvas c = null ;
        try {
            c = sfh.lockCanvas();
            if(c != null) {
                c.drawColor(Color.BLACK); //清屏
                for (int i = 0; i < 2; i++) {
                    mMystifys[i].drawLines(c, new Paint());
                }
            }
        }catch(Throwable t){

        }finally{
            if (c!= null) {
                holder.unlockCanvasAndPost(c);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // 布局完成后按SurfaceView尺寸创建mystify对象
        sfv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call, together with the null check, creates
                // the two objects once, using the laid-out nonzero width and height; later resumes
                // reuse them.
                sfv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if(mMystifys == null) {
                mMystifys = new Mystify[2];
                for (int i = 0; i < 2; i++) {
                    mMystifys[i] = new Mystify(sfv.getWidth(), sfv.getHeight());
                }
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
        // Dropped here, so the next onResume after a new view creates fresh objects sized to the
        // new SurfaceView.
        mMystifys = null;
    }
}
