/*
 * Encodes text with zxing's QRCodeWriter into a BitMatrix and paints that matrix into an ARGB
 * bitmap, one pixel per matrix cell. The public methods differ in the error correction level they
 * pass, L or H. The logo variant then draws over the finished code.
 */
package com.xiaomi.mihomemanager.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes with zxing.
 */
public class QRCodeUtil {

    public static Bitmap createQRCode(String content, int width, int height) throws WriterException {
        // Level L gives the fewest modules and suits codes with nothing drawn over them. Encoding
        // errors reach the caller as WriterException.
        return createQRCode(content, width, height, ErrorCorrectionLevel.L);
    }

    /**
     * A QR code with the logo drawn over its centre, a fifth of its width wide; the high error
     * correction keeps it readable. Null when the content cannot be encoded.
     */
    public static Bitmap createQRWithLogo(String content, int width, int height, Bitmap logo) {
        Bitmap qrCode;
        try {
            qrCode = createQRCode(content, width, height, ErrorCorrectionLevel.H);
        } catch (WriterException e) {
            Log.e("QRCodeUtil", e.toString());
            return null;
        }
        if (logo != null) {
            // Example: a 500 px code gets a logo 100 wide. A 200x100 logo becomes 50 high, placed
            // at left 200 and top 225.
            int logoWidth = qrCode.getWidth() / 5;
            int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
            int left = (qrCode.getWidth() - logoWidth) / 2;
            int top = (qrCode.getHeight() - logoHeight) / 2;
            // The canvas draws straight into the QR bitmap. This works because createBitmap with a
            // config returns a mutable bitmap.
            new Canvas(qrCode).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        }
        return qrCode;
    }

    private static Bitmap createQRCode(String content, int width, int height, ErrorCorrectionLevel level)
            throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        // A quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // zxing can return a matrix larger than requested when the code needs more room, so the
        // bitmap takes the matrix's size.
        width = matrix.getWidth();
        height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) sits at y * width + x, which matches the stride
                // passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
