/*
 * Installs and uninstalls packages through PackageInstaller sessions and reconciles installed apps
 * against a whitelist and the APK map in SignApkUtil.sPkgMap. clearAndInstallApp uninstalls apps
 * that are not this app, not mapped and not whitelisted, then installs mapped APKs that are still
 * missing. installAndLoadApk installs already-downloaded demo APKs and starts downloads for the
 * rest. All installs are queued on one shared background HandlerThread, so sessions run one after
 * another off the caller's thread.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.screensaver.ScreenSaverActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkUtil {
    /**
     * Created lazily by init and shared by every install. It is never quit, so its looper lives
     * for the whole process.
     */
    private static HandlerThread handlerThread;

    private static Handler handler;
    /**
     * Must run before handler is used. installPackage calls it each time, and the null checks make
     * repeat calls create nothing new.
     */
    private static void init() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("APK UTIL");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
    }

    /**
     * 安装App（支持静默安装）
     */
    public static void installPackage(PackageManager pm, InputStream in, String packageName) {
        init();
        // The posted task owns the stream: it copies it in 64 KiB chunks and closes it. The caller
        // must not close or reuse the stream after this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInstaller packageInstaller = pm.getPackageInstaller();
                    // MODE_FULL_INSTALL replaces the whole app, and setAppPackageName ties the
                    // session to the expected package.
                    PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    sessionParams.setAppPackageName(packageName);
                    // current install session
                    int sessionId = packageInstaller.createSession(sessionParams);
                    PackageInstaller.Session session = packageInstaller.openSession(sessionId);
                    OutputStream out = session.openWrite("MiShow", 0, 0);
                    byte[] buffer = new byte[65536];
                    int c;
                    while ((c = in.read(buffer)) != -1) {
                        out.write(buffer, 0, c);
                    }
                    // fsync persists the written bytes before commit. The commit result is
                    // delivered through the IntentSender, which opens ScreenSaverActivity.
                    session.fsync(out);
                    in.close();
                    out.close();
                    session.commit(createIntentSender(MiHomeApp.getContext(), sessionId));
                    session.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param packageName 将要卸载App的包名
     */
    private static void uninstall(PackageManager pm, String packageName) {
        try {
            Intent intent = new Intent(MiHomeApp.getContext(), MiHomeManagerService.class);
            // The result is sent to MiHomeManagerService. From Android 12 a mutable PendingIntent
            // is used so the system can add status extras; older versions pass no flags. Only
            // IllegalArgumentException is caught.
            PendingIntent sender = PendingIntent.getService(MiHomeApp.getContext(), 0, intent, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            PackageInstaller packageInstaller = pm.getPackageInstaller();
            packageInstaller.uninstall(packageName, sender.getIntentSender());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static IntentSender createIntentSender(Context context, int sessionId) {
        Intent intent = new Intent(context, ScreenSaverActivity.class);
        // The sessionId serves as the request code, so each session gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, sessionId, intent, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent.getIntentSender();
    }

    public static void clearAndInstallApp() {
        FileUtils.writeLogInfo2File("install", "【 INSTALL START 】");
        // Every mapped package starts as false, meaning not found installed. The scan below flips
        // the installed ones to true, and the rest become install candidates.
        Map<String, Boolean> installInfos = new HashMap<>();
        for (String packageName : SignApkUtil.sPkgMap.keySet()) {
            installInfos.put(packageName, false);
        }

        FileUtils.writeLogInfo2File("install", "【 PkgMap 】" + SignApkUtil.sPkgMap.toString());

        //clear reduplicate apps
        ArrayList<PackagesInfo> packages = PackagesInfo.getInstalledApps(false);
        List<String> packageInfos = new ArrayList<>();
        // The whitelist comes from new-version or legacy config and stays an empty list when that
        // source is null.
        if (MiConfig.sIsNewVersion) {
            if (MiConfig.sMiPhoneInfo != null) {
                packageInfos = MiConfig.sMiPhoneInfo.packages;
            }
        } else {
            if (MiHomeManagerService.sSettingInfo != null) {
                packageInfos = MiHomeManagerService.sSettingInfo.packageList;
            }
        }

        FileUtils.writeLogInfo2File("install", "【 NewVersion 】" + MiConfig.sIsNewVersion + "\n【 whiteList 】" + String.valueOf(packageInfos));

        StringBuilder stringBuilder = new StringBuilder();
        // With a null or empty whitelist the whole scan is skipped. Nothing is uninstalled, and
        // every mapped package stays marked false.
        if (packageInfos != null && packageInfos.size() > 0) {
            for (PackagesInfo packagesInfo : packages) {
                // This app (Device.PACKAGE), mapped packages and whitelisted packages are kept;
                // everything else in the list is uninstalled and logged.
                if (!TextUtils.equals(packagesInfo.getPackageName(), Device.PACKAGE) && !SignApkUtil.sPkgMap.containsKey(packagesInfo.getPackageName())
                        && !(packageInfos.contains(packagesInfo.getPackageName()))) {
                    uninstall(MiHomeApp.getPkgManager(), packagesInfo.getPackageName());
                    stringBuilder.append(" ---- " + packagesInfo.getPackageName() + "\n");
                }

                if (SignApkUtil.sPkgMap.containsKey(packagesInfo.getPackageName())) {
                    installInfos.put(packagesInfo.getPackageName(), true);
                }
            }
        }
        FileUtils.writeLogInfo2File("install", "【 PreInstall 】" + PreInstallUtils.getPreInstall() +"【 uninstall 】" + stringBuilder.toString());
        if (PreInstallUtils.getPreInstall()) {
            for (Map.Entry<String, Boolean> entity : installInfos.entrySet()) {
                if (!entity.getValue()) {
                    String packageName = entity.getKey();
                    String apkPath = SignApkUtil.sPkgMap.get(packageName);
                    // Skipped when the map holds no path, when SignApkUtil.isBrandInstall rejects
                    // the package, or when the package named inside the APK file is already
                    // installed.
                    if (StringUtils.isEmpty(apkPath) || !SignApkUtil.isBrandInstall(packageName)|| isApkInstalled(apkPath)) {
                        continue;
                    }
                    File preApk = new File(apkPath);
                    InputStream in = null;
                    try {
                        in = new FileInputStream(preApk);
                        // installPackage returns right after queuing the task, so this log line
                        // records queuing, not a finished install.
                        installPackage(MiHomeApp.getPkgManager(), in, packageName);
                        FileUtils.writeLogInfo2File("install", " Brand [" + Device.BRAND + "]_【 install 】" + packageName + " _ " + apkPath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        FileUtils.writeLogInfo2File("install", " Exception:" + e.getMessage());
                    }
                }
            }
        }
        FileUtils.writeLogInfo2File("install", "【 INSTALL END 】");

    }

    /**
     * 安装apk
     */
    public static void installAndLoadApk(ArrayList<PackagesInfo> apps) {

        // Needs sInfo with a non-empty demoResourceList; otherwise it only logs the failure.
        if (MiHomeManagerService.sInfo == null || MiHomeManagerService.sInfo.demoResourceList == null
                || MiHomeManagerService.sInfo.demoResourceList.size() <= 0) {
            MiShowLog.e("DEVICE", MiHomeApp.getContext().getString(R.string.get_info_fail));
        } else {
            ArrayList<String> demoList = MiHomeManagerService.sInfo.demoResourceList;
            String[] installApk = new String[demoList.size()];
            String path = Constant.PATH + "/mm_midemo/";
            NetroidDownLoadUtil.checkFolderExist(path);

            String[] fileName = new String[MiHomeManagerService.sInfo.demoResourceList.size()];
            // Each URL gives a file name after its last "/". A downloaded file that parses as an
            // APK is installed when allowed and not yet present; a missing file is downloaded
            // instead.
            for (int i = 0; i < MiHomeManagerService.sInfo.demoResourceList.size(); i++) {
                fileName[i] = MiHomeManagerService.sInfo.demoResourceList.get(i).substring(MiHomeManagerService.sInfo.demoResourceList.get(i).lastIndexOf("/") + 1);
                if (FileUtils.isFileExist(path + fileName[i])) {
                    PackageInfo info = MiHomeApp.getPkgManager().getPackageArchiveInfo(path + fileName[i], PackageManager.GET_ACTIVITIES);

                    if (fileName[i].endsWith(".apk") && info != null) {
                        //install new apps
                        for (int j = 0; j < apps.size(); j++) {
                            if (info.packageName.equals(apps.get(j).getPackageName())) {
                                break;
                            }
                            if (j == apps.size() - 1) {
                                if (SignApkUtil.sPkgMap.containsKey(info.packageName)
                                        || (MiHomeManagerService.sSettingInfo != null
                                        && MiHomeManagerService.sSettingInfo.packageList != null
                                        && MiHomeManagerService.sSettingInfo.packageList.contains(info.packageName))) {
                                    File file = new File(path + fileName[i]);
                                    InputStream in = null;
                                    try {
                                        in = new FileInputStream(file);
                                        installPackage(MiHomeApp.getPkgManager(), in, info.packageName);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    NetroidDownLoadUtil.getInstance().downloading(path, fileName[i], demoList.get(i), 100);
                }
                // Collects the same file name as fileName[i]. The full list of expected names for
                // the folder is passed to FileUtils.deleteFile after the loop.
                installApk[i] = MiHomeManagerService.sInfo.demoResourceList.get(i).substring(MiHomeManagerService.sInfo.demoResourceList.get(i).lastIndexOf("/") + 1);
            }
            FileUtils.deleteFile(Constant.PATH + "/mm_midemo/", installApk);
        }
    }

    /**
     * Reads the package name from the APK file itself. It returns false when the file cannot be
     * parsed or when PackageManager has no such package.
     */
    private static boolean isApkInstalled(@NonNull String apkPath) {
        PackageInfo preInfo = MiHomeApp.getPkgManager().getPackageArchiveInfo(apkPath, 0);
        if (preInfo == null) {
            return false;
        }
        boolean installed = false;
        try {
            PackageInfo packageInfo = MiHomeApp.getPkgManager().getPackageInfo(preInfo.packageName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

}
