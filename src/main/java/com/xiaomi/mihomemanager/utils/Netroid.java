/*
 * Builds and starts a Netroid RequestQueue. It sets a User-Agent from the package name and version
 * code, picks an HTTP stack by SDK level, wraps that stack in a UTF-8 BasicNetwork and starts the
 * queue with the given disk cache.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

public class Netroid {

    public static RequestQueue newRequestQueue(Context context, DiskCache cache) {
        // Fallback if the package lookup fails; otherwise, for version code 12, the agent becomes
        // the package name followed by "/12".
        String userAgent = "netroid/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        HttpStack stack;
        // API 9 and above use the HttpURLConnection-based HurlStack; older releases use the Apache
        // HttpClient stack.
        if (Build.VERSION.SDK_INT >= 9) {
            stack = new HurlStack(userAgent, null);
        } else {
            stack = new HttpClientStack(userAgent);
        }

        BasicNetwork network = new BasicNetwork(stack, "UTF-8");

        // Built with 4 as the thread-pool size; start() must run before queued requests are
        // dispatched, and NetroidDownLoadUtil calls this with a null cache.
        RequestQueue queue = new RequestQueue(network, 4, cache);
        queue.start();

        return queue;
    }

    /**
     * Static factory only, so the class is never instantiated.
     */
    private Netroid() {
    }

}
