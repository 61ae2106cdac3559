// Stand-in for Netroid's FileDownloader: queues file downloads and runs at most a given number of them at once.
package com.duowan.mobile.netroid.toolbox;

import android.text.TextUtils;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;

import java.util.LinkedList;

public class FileDownloader {
    private final RequestQueue mRequestQueue;
    private final int mParallelTaskCount;
    /**
     * Tasks waiting or running, in the order they were added; a task leaves when it finishes.
     */
    private final LinkedList<DownloadController> mTasks = new LinkedList<>();

    public FileDownloader(RequestQueue requestQueue, int parallelTaskCount) {
        mRequestQueue = requestQueue;
        mParallelTaskCount = parallelTaskCount;
    }

    /**
     * Downloads url to storeFilePath. The task waits while parallelTaskCount others run.
     */
    public synchronized DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
        DownloadController controller = new DownloadController(storeFilePath, url, listener);
        mTasks.add(controller);
        schedule();
        return controller;
    }

    /**
     * The waiting or running task for this file and url, or null.
     */
    public synchronized DownloadController get(String storeFilePath, String url) {
        for (DownloadController controller : mTasks) {
            if (TextUtils.equals(controller.mStoreFilePath, storeFilePath) && TextUtils.equals(controller.mUrl, url)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Subclasses may return a request with more headers.
     */
    public FileDownloadRequest buildRequest(String storeFilePath, String url) {
        return new FileDownloadRequest(storeFilePath, url);
    }

    private synchronized void schedule() {
        int running = 0;
        for (DownloadController controller : mTasks) {
            if (controller.mRunning) {
                running++;
            }
        }
        for (DownloadController controller : mTasks) {
            if (running >= mParallelTaskCount) {
                return;
            }
            if (!controller.mRunning) {
                controller.start();
                running++;
            }
        }
    }

    private synchronized void finish(DownloadController controller) {
        mTasks.remove(controller);
        schedule();
    }

    /**
     * Netroid's DownloadController can also pause, resume and discard its task and report its
     * status. This one has none of these, so a task, once added, runs until its request finishes.
     */
    public class DownloadController {
        private final String mStoreFilePath;
        private final String mUrl;
        private final Listener<Void> mListener;
        private boolean mRunning;

        DownloadController(String storeFilePath, String url, Listener<Void> listener) {
            mStoreFilePath = storeFilePath;
            mUrl = url;
            mListener = listener;
        }

        void start() {
            mRunning = true;
            mRequestQueue.add(buildRequest(mStoreFilePath, mUrl), new Listener<Void>() {
                @Override
                public void onPreExecute() {
                    mListener.onPreExecute();
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    mListener.onProgressChange(fileSize, downloadedSize);
                }

                @Override
                public void onSuccess(Void response) {
                    mListener.onSuccess(response);
                }

                @Override
                public void onError(NetroidError error) {
                    mListener.onError(error);
                }

                @Override
                public void onFinish() {
                    finish(DownloadController.this);
                    mListener.onFinish();
                }
            });
        }
    }
}
