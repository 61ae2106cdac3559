// Stand-in for Netroid's Listener: the steps of one request, each called on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

    public void onPreExecute() {
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    /**
     * Called last, after onSuccess or onError.
     */
    public void onFinish() {
    }
}
