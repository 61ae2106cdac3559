/*
 * Tells a gzip-encoded reply by its Content-Encoding header and inflates a whole gzip body held in
 * memory.
 */
package com.xiaomi.mihomelib.network.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;

public class GZIPUtils {

    public static boolean isGzip(Headers headers) {
        // Case-insensitive, and false when the header is missing, since equalsIgnoreCase gets
        // null.
        return "gzip".equalsIgnoreCase(headers.get("Content-Encoding"));
    }

    public static byte[] uncompress(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Throws IOException for data that is not gzip or is cut short; the stream is closed
        // either way.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
