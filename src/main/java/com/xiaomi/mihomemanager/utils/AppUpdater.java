/*
 * Fetches the update APK through Android's DownloadManager and installs it. The id of the enqueued
 * download is kept in Preference under PREF_DOWNLOAD_ID, which ties download, requestDownload and
 * DownloadCompletedReceiver together. download removes the previous file and task, then
 * CheckApkTask looks for an existing APK in the background and either opens the installer or
 * enqueues a new download. When the system reports that the stored download id has finished,
 * DownloadCompletedReceiver installs it with ApkUtil.installPackage; getDownloadFileById is the
 * shared lookup from a download id to its local URI.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class AppUpdater {
    private static final String TAG = "AppUpdater";

    public static final String PACKAGE_NAME = "MiShow";
    public static final String FILE_SUFFIX_APK = ".apk";
    public static final String FILE_TYPE_APK = "application/vnd.android.package-archive";
    public static final String PREF_DOWNLOAD_ID = "pref_download_id";

    private Context context;
    private DownloadManager downloadManager;

    public AppUpdater(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void download(ApkInfo apkInfo) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        // 删除上次下载的文件和下载任务
        long downloadId = Preference.getLongPref(context, PREF_DOWNLOAD_ID, 0);
        String downloadFile = getDownloadFileById(context, downloadId);
        if(!TextUtils.isEmpty(downloadFile)) {
            File file = new File(downloadFile);
            if(file.exists()) {
                file.delete();
            }
        }
        // The old task is removed even when no successful file was found for it, which also
        // cancels a download that is still running.
        downloadManager.remove(downloadId);

        // doInBackground runs off the main thread and onPostExecute back on it, so the file check
        // does not block the UI.
        new CheckApkTask(context, apkInfo).execute();
    }

    public static void requestDownload(Context context, String downPath) {
        // Any failure is printed and swallowed; in that case no new id is stored and the old value
        // stays in preferences.
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(downPath));
            downloadRequest.setMimeType(AppUpdater.FILE_TYPE_APK);
            downloadRequest.allowScanningByMediaScanner();

            downloadRequest.setVisibleInDownloadsUi(true);
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            // The name comes from the version string, so "1.2.3" gives "MiShow_1.2.3.apk" in the
            // public Downloads directory.
            String fileName = AppUpdater.PACKAGE_NAME + "_" + Device.PACKAGE_VERSION_STRING + AppUpdater.FILE_SUFFIX_APK;
            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadRequest.setTitle(context.getResources().getString(R.string.app_name));
            downloadRequest.setDescription(context.getResources().getString(R.string.self_confirm_dowloading));

            long downloadId = downloadManager.enqueue(downloadRequest);
            // Overwrites the previous id, so the completion receiver acts only on this newest
            // download.
            Preference.setLongPref(context, AppUpdater.PREF_DOWNLOAD_ID, downloadId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.xiaomi.mihomemanager.fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, AppUpdater.FILE_TYPE_APK);
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), AppUpdater.FILE_TYPE_APK);
        }

        context.startActivity(intent);
    }

    private static String getDownloadFileById(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);
        // A null cursor is treated the same as "no finished file".
        if (cursor == null) {
            return null;
        }

        try {
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            // Rows are filtered by one id; a successful row returns its local URI, a failed row
            // stops the search, and pending or running rows fall through to null.
            if (cursor.moveToFirst()) {
                do {
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusIndex)) {
                        // COLUMN_LOCAL_URI holds a URI string, not a plain path, which is why
                        // downloadCompleted parses it with java.net.URI.
                        return cursor.getString(uriIndex);
                    }
                    if (DownloadManager.STATUS_FAILED == cursor.getInt(statusIndex)) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs on every exit, including the early return inside the loop.
            cursor.close();
        }

        return null;
    }

    private static class CheckApkTask extends AsyncTask<String, Void, Boolean> {
        private Context context;
        private ApkInfo versionInfo;

        public CheckApkTask(Context context, ApkInfo versionInfo) {
            this.context = context;
            this.versionInfo = versionInfo;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Returns false when there is no version info or its downloadId has no successful
            // file, and onPostExecute then starts a fresh download.
            if (versionInfo == null || TextUtils.isEmpty(getDownloadFileById(context, versionInfo.downloadId))) {
                return false;
            }

            // Builds "<app external Downloads dir>/MiShow_<version>.apk" inside the app-specific
            // external storage.
            String fileName = String.format("%s/%s_%s.apk", context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    AppUpdater.PACKAGE_NAME, Device.PACKAGE_VERSION_STRING);
            File file = new File(fileName);
            if (file.exists() && file.isFile()) {
                installApk(context, file);
                return true;
            } else {
                // Removes whatever sits at that path when it is not a regular file before
                // reporting that it is missing.
                file.delete();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean exist) {
            super.onPostExecute(exist);

            // true means the installer was already launched; a null versionInfo leaves nothing to
            // download.
            if (!exist && versionInfo != null) {
                requestDownload(context, versionInfo.downloadLink);
            }
        }
    }

    public static class DownloadCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // Both values default to 0, so a broadcast without an id matches only when no id
                // has ever been stored.
                long currentId = Preference.getLongPref(context, PREF_DOWNLOAD_ID, 0);
                long receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                // Completion broadcasts for other downloads on the device are ignored.
                if (receivedId == currentId) {
                    downloadCompleted(context, receivedId);
                }
            }
        }

        private void downloadCompleted(Context context, long downloadId) {
            String downloadFile = getDownloadFileById(context, downloadId);
            if (!TextUtils.isEmpty(downloadFile)) {
                try {
                    // The URI string is converted to a File; a malformed URI or a missing file is
                    // only printed.
                    File file = new File(new URI(downloadFile));
                    InputStream inputStream = new FileInputStream(file);
                    ApkUtil.installPackage(MiHomeApp.getPkgManager(), inputStream, Device.PACKAGE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
