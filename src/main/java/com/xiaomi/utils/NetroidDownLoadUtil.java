/*
 * Shares one Netroid request queue across the app and builds file downloaders on it whose requests
 * ask for uncompressed responses. The queue is created lazily with double-checked locking, using
 * the first context stored, and every later caller gets the same queue.
 */
package com.xiaomi.utils;

import android.content.Context;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.request.FileDownloadRequest;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

public class NetroidDownLoadUtil {
    private static Context mcontext = null;
    /**
     * Volatile lets the double-checked locking in getDownQueue publish a fully built queue to
     * other threads.
     */
    private volatile static RequestQueue mQueue;
    private static FileDownloader mDownloder;

    public static void initDownQueue(Context context){
        mcontext = context;
    }
    public static RequestQueue getDownQueue(Context context){
        // The first non-null context is kept; once the queue exists, a different context has no
        // effect on it.
        if(mcontext==null){
            mcontext = context;
        }
        if (mQueue == null) {
            synchronized (NetroidDownLoadUtil.class) {
                if (mQueue == null) {
                    mQueue = Netroid.newRequestQueue(mcontext,null);
                }
            }
        }
        return mQueue;
    }
    public static FileDownloader getFileLoader(Context context,int num){
        // Each call builds a new downloader that replaces the static field, and num is handed to
        // its constructor as is.
        mDownloder = new FileDownloader(getDownQueue(context),num) {
            @Override
            public FileDownloadRequest buildRequest(String storeFilePath, String url) {
                return new FileDownloadRequest(storeFilePath, url) {
                    //ask the server to send the file uncompressed
                    @Override
                    public void prepare() {
                        addHeader("Accept-Encoding", "identity");
                        super.prepare();
                    }
                };
            }
        };
        return mDownloder;
    }
}
