/*
 * Downloads an update APK with NetroidDownLoadUtil into Constant.DOWNLOAD_PATH and installs it
 * through ApkUtil.installPackage. After a successful download it also schedules an OnBootReceiver
 * broadcast one minute ahead. If the file is missing or the download fails, a dialog offers to
 * update again through AppUpdater using MiHomeManagerService.sApkInfo. Both the success path and
 * the dialog's update button reset MiHomeManagerService.updating after ten minutes.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.xiaomi.mihome.background.OnBootReceiver;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.widget.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";

    public static final String PACKAGE_NAME = "MihomeManager";
    public static final String FILE_SUFFIX_APK = ".apk";
    /**
     * Used only to build the fallback dialog and its AppUpdater, so it must be a context that can
     * show a dialog.
     */
    private Context mContext;

    public AppUpdateManager(Context cx) {
        mContext = cx;
    }

    public void download(String url) {
        // Returns without calling either callback when external storage is not mounted, so neither
        // the dialog nor the delayed reset of MiHomeManagerService.updating happens on this path.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        String savePath = Constant.DOWNLOAD_PATH;
        // The millisecond timestamp keeps file names unique, for example
        // "MihomeManager_1234567890123.apk".
        String fileName = PACKAGE_NAME + "_" + System.currentTimeMillis()
                + FILE_SUFFIX_APK;

        NetroidDownLoadUtil.getInstance().downloading(savePath, fileName, url, new NetroidDownLoadUtil.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                AlarmManager alarm = (AlarmManager) MiHomeApp.getContext().getSystemService(Context.ALARM_SERVICE);
                FileUtils.writeLogInfo2File("poweron", "【 sendBroadcast OnBootReceiver 】AppUpdateReceiver");
                Intent activity = new Intent(MiHomeApp.getContext(), OnBootReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(MiHomeApp.getContext(),
                        0, activity, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                // The exact alarm fires 60000 ms from now, even in idle mode; request code 0 with
                // FLAG_UPDATE_CURRENT replaces a pending alarm from an earlier download instead of
                // adding a second one.
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 1000 * 60), sender);
                File file = new File(path);
                try {
                    InputStream inputStream = new FileInputStream(file);
                    ApkUtil.installPackage(MiHomeApp.getPkgManager(), inputStream, Device.PACKAGE);
                } catch (FileNotFoundException e) {
                    // A missing downloaded file is handled like a failed download.
                    popAlertDialog();
                }
                // 防止长时间挂起 10分钟后重置更新状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MiHomeManagerService.updating = false;
                    }
                }, 1000 * 60 * 10);
            }


            @Override
            public void onFailed() {
                popAlertDialog();
            }
        });
    }


    /**
     * 下载或安装失败时弹出更新提示
     */
    private void popAlertDialog(){
        // Created up front so the click listener can use it later.
        final AppUpdater appUpdater = new AppUpdater(mContext);
        final MaterialDialog dialog = new MaterialDialog(mContext);
        dialog.setTitle(R.string.update_title)
                .setContentView(R.layout.update_content_layout)
                .setOverlayType(true)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(R.string.immediately_update, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appUpdater.download(MiHomeManagerService.sApkInfo);
                        // 防止长时间挂起 点击升级按钮10分钟后重置更新状态
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MiHomeManagerService.updating = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }, 1000 * 60 * 10);
                        // The dialog is closed at once, so the delayed runnable normally finds it
                        // already hidden and only resets the update flag.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

}
