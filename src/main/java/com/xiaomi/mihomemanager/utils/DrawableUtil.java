/*
 * Fetches an image with URL.openStream and decodes it into a Drawable in one blocking call.
 */
package com.xiaomi.mihomemanager.utils;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DrawableUtil {

    /**
     * Downloads an image; call it off the main thread. Null when it cannot be loaded.
     */
    public static Drawable loadImageFromNetwork(String url) {
        InputStream in = null;
        // A malformed url raises MalformedURLException, which is an IOException, so it also ends
        // in null.
        try {
            in = new URL(url).openStream();
            // Also null when the bytes cannot be decoded as an image. The url only serves as the
            // drawable's source name.
            return Drawable.createFromStream(in, url);
        } catch (IOException e) {
            Log.e("DrawableUtil", url + ": " + e);
            return null;
        } finally {
            // The stream is closed on both paths. A failure to close is only logged and does not
            // change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("DrawableUtil", e.toString());
                }
            }
        }
    }
}
