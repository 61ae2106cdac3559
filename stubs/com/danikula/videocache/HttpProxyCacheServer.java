// Stand-in for AndroidVideoCache's HttpProxyCacheServer: keeps whole copies of played videos in a cache folder and hands back the local copy once it is there.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private final File mCacheRoot;
    private final long mMaxCacheSize;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Set<String> mLoading = Collections.synchronizedSet(new HashSet<>());

    private HttpProxyCacheServer(Builder builder) {
        mCacheRoot = builder.mCacheRoot;
        mMaxCacheSize = builder.mMaxCacheSize;
        mCacheRoot.mkdirs();
    }

    /**
     * A file URL of the cached copy when there is one. Otherwise url itself, while an http(s)
     * video is copied into the cache in the background for the next call.
     */
    public String getProxyUrl(String url) {
        // The copy is named by the URL's MD5 alone; the library's default name generator also
        // keeps the URL's file extension.
        File file = new File(mCacheRoot, md5(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        if (url.startsWith("http") && mLoading.add(url)) {
            mExecutor.execute(() -> fetch(url, file));
        }
        // The library instead returns a localhost proxy URL that streams and caches in one pass;
        // here the first play reads the network directly while a separate copy is made.
        return url;
    }

    private void fetch(String url, File file) {
        File temp = new File(file.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                connection.disconnect();
            }
            if (temp.renameTo(file)) {
                trim();
            }
        } catch (Exception e) {
            Log.e(TAG, "caching " + url + " failed: " + e);
        } finally {
            temp.delete();
            mLoading.remove(url);
        }
    }

    /**
     * Deletes the least recently used copies until the cache fits in its maximum size.
     */
    private void trim() {
        File[] files = mCacheRoot.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (int i = 0; i < files.length && total > mMaxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final File mCacheRoot;
        private long mMaxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            mCacheRoot = new File(base, "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            mMaxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
