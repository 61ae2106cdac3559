// Stand-in for Netroid's BasicNetwork: performs a file download through the given HttpStack.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.FileDownloadRequest;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class BasicNetwork {
    private static final long PROGRESS_INTERVAL_MS = 500;
    private final HttpStack mHttpStack;

    public interface ProgressListener {
        void onProgressChange(long fileSize, long downloadedSize);
    }

    /**
     * defaultCharset is for text bodies; a download is written byte for byte.
     */
    public BasicNetwork(HttpStack httpStack, String defaultCharset) {
        mHttpStack = httpStack;
    }

    /**
     * Writes the body to "<file>.tmp" and renames it to the file once complete, so an unfinished
     * download never stands under the file's name. fileSize is -1 when the server sends no length.
     */
    public void performRequest(FileDownloadRequest request, ProgressListener progress) throws NetroidError {
        File target = new File(request.getStoreFilePath());
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = mHttpStack.performRequest(request);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new NetroidError("HTTP " + code + " for " + request.getUrl());
            }
            long fileSize = connection.getContentLength();
            long downloaded = 0;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloaded += count;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        progress.onProgressChange(fileSize, downloaded);
                    }
                }
            }
            progress.onProgressChange(fileSize, downloaded);
            if (!temp.renameTo(target)) {
                throw new NetroidError("cannot rename " + temp + " to " + target);
            }
        } catch (IOException e) {
            throw new NetroidError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // The temp file is deleted on every exit, so a download that fails partway starts
            // again from byte zero. Netroid's own FileDownloadRequest keeps the .tmp file and
            // resumes it with a Range header.
            temp.delete();
        }
    }
}
