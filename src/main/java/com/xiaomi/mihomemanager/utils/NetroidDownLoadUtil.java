/*
 * Downloads files to local paths through one lazily built Netroid queue and FileDownloader held by
 * a process-wide singleton. Both downloading overloads skip a target that already exists as a file
 * and skip a path-and-URL pair that is already queued. Otherwise they add a task whose listener
 * either posts EventBus events by type code or reports to a DownloadCallback. downFailedFile
 * derives the file name from the URL, makes sure the folder exists and reruns the type-based
 * download.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetroidLog;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.UserTouchEvent;
import com.xiaomi.mihomemanager.model.VideoEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class NetroidDownLoadUtil {

    private final static String TAG = "NetroidDownLoadUtil";

    /**
     * Double-checked locking; volatile ensures other threads see a fully constructed instance.
     */
    private static volatile NetroidDownLoadUtil downLoadUtil = null;
    private volatile RequestQueue mQueue;
    private FileDownloader mDownloder;

    private NetroidDownLoadUtil() {
    }

    public static NetroidDownLoadUtil getInstance() {
        if (downLoadUtil == null) {
            synchronized (NetroidDownLoadUtil.class) {
                if (downLoadUtil == null)
                    downLoadUtil = new NetroidDownLoadUtil();
            }
        }
        return downLoadUtil;
    }

    /**
     * Created once with no disk cache and shared by the downloader.
     */
    private RequestQueue getDownQueue(Context context) {
        if (mQueue == null) {
            synchronized (NetroidDownLoadUtil.class) {
                if (mQueue == null) {
                    mQueue = Netroid.newRequestQueue(context, null);
                }
            }
        }
        return mQueue;
    }

    /**
     * Builds a new downloader and assigns it to mDownloder on every call, so it is only invoked
     * while mDownloder is null. maxDownloadThread limits how many tasks run in parallel.
     */
    private FileDownloader getFileLoader(Context context, int maxDownloadThread) {
        mDownloder = new FileDownloader(getDownQueue(context), maxDownloadThread) {
            @Override
            public FileDownloadRequest buildRequest(String storeFilePath, String url) {
                return new FileDownloadRequest(storeFilePath, url) {
                    @Override
                    public void prepare() {
                        // Ask the server not to compress the download
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }
                };
            }
        };

        return mDownloder;
    }

    /**
     * storeFilePath is concatenated directly with storeFileName, so it must end with a separator.
     * The type code selects side effects: 1 posts a VideoEvent on success and 100 triggers a media
     * scan on finish.
     */
    public void downloading(final String storeFilePath, final String storeFileName, final String url, final int type) {
        if (mDownloder == null) {
            mDownloder = getFileLoader(MiHomeApp.getContext(), 2);
        }

        // Any regular file already at the target counts as complete, and no request is made.
        if (FileUtils.isFileExist(storeFilePath + storeFileName)) {
            File file = new File(storeFilePath + storeFileName);
            if (file.exists() && file.isFile())
                return;
        }

        Uri uri = Uri.parse(url);
        String url_final = url;

        if (TextUtils.equals(uri.getScheme(), "http")) {
            url_final = url.replaceFirst("http", "https");
        }
        // A non-null result means a task for this path and URL is already queued, which prevents
        // duplicate downloads to the same file.
        if (mDownloder.get(storeFilePath + storeFileName, url_final) != null) {
            return;
        }
        mDownloder.add(storeFilePath + storeFileName, url_final, new Listener<Void>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onFinish() {
                MiShowLog.e(TAG, "onFinish size : " + Formatter.formatFileSize(
                        MiHomeApp.getContext(), new File(Constant.DOWNLOAD_PATH + storeFileName).length()));
                EventBus.getDefault().post(new UserTouchEvent("download_completed"));
                // Type 100 files are handed to the media scanner so they show up to media apps.
                if (type == 100) {
                    MediaScannerConnection.scanFile(MiHomeApp.getContext(), new String[]{storeFilePath + storeFileName}, null, null);
                }
            }

            @Override
            public void onSuccess(Void response) {
                NetroidLog.e(storeFileName + " Success!");
                if (type == 1) {
                    EventBus.getDefault().post(new VideoEvent("video download compeleted"));
                }
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
            }

            @Override
            public void onError(NetroidError error) {
                MiShowLog.e(TAG, storeFileName + "::" + error.getMessage());
            }
        });
    }

    /**
     * Result hook for the callback overload: success receives the full local path and failure
     * receives nothing.
     */
    public interface DownloadCallback {
        void onSuccess(String localPath);

        void onFailed();
    }

    /**
     * Unlike the type-based overload, this one uses the URL as given, with no https rewrite.
     */
    public void downloading(final String storeFilePath, final String storeFileName, final String url, final DownloadCallback downloadCallback) {
        if (mDownloder == null) {
            mDownloder = getFileLoader(MiHomeApp.getContext(), 2);
        }

        if (FileUtils.isFileExist(storeFilePath + storeFileName)) {
            File file = new File(storeFilePath + storeFileName);
            if (file.exists() && file.isFile())
                return;
        }

        if (mDownloder.get(storeFilePath + storeFileName, url) != null) {
            return;
        }
        mDownloder.add(storeFilePath + storeFileName, url, new Listener<Void>() {

            @Override
            public void onSuccess(Void response) {
                if (downloadCallback != null) {
                    downloadCallback.onSuccess(storeFilePath + storeFileName);
                }
            }

            @Override
            public void onError(NetroidError error) {
                // Deletes the partial file so the existence check at the top does not treat it as
                // finished on the next attempt.
                super.onError(error);
                if (FileUtils.isFileExist(storeFilePath + storeFileName)) {
                    File file = new File(storeFilePath + storeFileName);
                    if (file.exists() && file.isFile())
                        file.delete();
                }
                if (downloadCallback != null) {
                    downloadCallback.onFailed();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    public void downFailedFile(String folderName, String url, int type) {
        if (url == null)
            return;
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        checkFolderExist(folderName);
        downloading(folderName, fileName, url, type);
    }

    /**
     * mkdir creates only the last directory level, so the parent must already exist; a failed
     * mkdir is not reported.
     */
    public static void checkFolderExist(String folderPath) {
        if (!FileUtils.isFolderExist(folderPath)) {
            File file = new File(folderPath);
            file.mkdir();
        }
    }

}
