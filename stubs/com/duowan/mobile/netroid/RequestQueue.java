// Stand-in for Netroid's RequestQueue: runs requests on a pool of worker threads and reports to their listeners on the main thread.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.request.FileDownloadRequest;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final BasicNetwork mNetwork;
    private final int mThreadPoolSize;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private ExecutorService mExecutor;

    /**
     * cache may be null: file downloads are written to their own files, not to a response cache.
     */
    public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        mThreadPoolSize = threadPoolSize;
    }

    public synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(mThreadPoolSize);
        }
    }

    /**
     * Runs the request on a worker thread once start has run. The listener hears onPreExecute,
     * progress, then onSuccess or onError, then onFinish, all on the main thread.
     */
    public synchronized void add(final FileDownloadRequest request, final Listener<Void> listener) {
        // Called before start, mExecutor is still null and this throws, whereas the library's
        // queue holds a request until its dispatchers start.
        mExecutor.execute(() -> {
            mDelivery.post(listener::onPreExecute);
            NetroidError error = null;
            try {
                request.prepare();
                mNetwork.performRequest(request, (fileSize, downloadedSize) ->
                        mDelivery.post(() -> listener.onProgressChange(fileSize, downloadedSize)));
            } catch (NetroidError e) {
                error = e;
            }
            final NetroidError result = error;
            mDelivery.post(() -> {
                if (result == null) {
                    listener.onSuccess(null);
                } else {
                    listener.onError(result);
                }
                listener.onFinish();
            });
        });
    }
}
