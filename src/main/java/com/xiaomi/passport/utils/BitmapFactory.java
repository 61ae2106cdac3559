/*
 * Builds masked avatar bitmaps and stores avatar images in the app's private files directory. The
 * createPhoto and getAvatarBitmap paths load a stored or default image; composeBitmap then
 * center-crops it into the mask through maskOutBitmap and layers background and foreground
 * drawables around the result. All drawing goes through one Canvas per thread, and each call
 * retargets it with setBitmap, so a nested call must finish before the caller points the canvas at
 * its own bitmap. The file helpers read, download, copy and decode images, logging errors and
 * returning null instead of throwing, except saveAsFile.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * helper class to process bitmap
 */
public class BitmapFactory {

    private static final String TAG = "BitmapFactory";
    /**
     * Shared by every maskOutBitmap call and never changed after the static block. SRC_IN keeps
     * input pixels only where the mask already drew non-transparent pixels, scaling their alpha by
     * the mask's; bitmap filtering smooths the scaled crop.
     */
    private static final Paint sSrcInPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Canvas objects are reused per thread instead of allocated per call. ThreadLocal keeps two
     * threads from retargeting the same Canvas at once.
     */
    private static final ThreadLocal<Canvas> sCanvasCache = new ThreadLocal<Canvas>();

    static {
        sSrcInPaint.setFilterBitmap(true);
        sSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * Creates this thread's Canvas lazily on first use. Callers must set its bitmap before
     * drawing, because it still points at the previous call's target.
     */
    private static Canvas getCachedCanvas() {
        Canvas c = sCanvasCache.get();
        if (c == null) {
            c = new Canvas();
            sCanvasCache.set(c);
        }
        return c;
    }

    /**
     * The result is a new square bitmap, dimension pixels on each side: output is null and dst is
     * the square. A null src makes the input center-cropped.
     */
    public static Bitmap createPhoto(Context context, Bitmap bitmap) {
        int dimension = context.getResources().getDimensionPixelSize(R.dimen.passport_title_head_icon_size);
        Resources res = context.getResources();
        // Pre-load resources.
        Drawable frontDrawable = res.getDrawable(R.drawable.passport_ic_contact_photo_fg);
        Drawable backDrawable = res.getDrawable(R.drawable.passport_ic_contact_photo_bg);
        Drawable maskDrawable = res.getDrawable(R.drawable.passport_ic_contact_photo_mask);
        Rect bound = new Rect(0, 0, dimension, dimension);
        return composeBitmap(bitmap, null, maskDrawable, frontDrawable, backDrawable,
                null, bound);
    }


    /**
     * Same composition as the Context overload, for callers that hold only Resources.
     */
    public static Bitmap createPhoto(Resources res, Bitmap bitmap) {
        int dimension = res.getDimensionPixelSize(R.dimen.passport_title_head_icon_size);
        // Pre-load resources.
        Drawable frontDrawable = res.getDrawable(R.drawable.passport_ic_contact_photo_fg);
        Drawable backDrawable = res.getDrawable(R.drawable.passport_ic_contact_photo_bg);
        Drawable maskDrawable = res.getDrawable(R.drawable.passport_ic_contact_photo_mask);
        Rect bound = new Rect(0, 0, dimension, dimension);
        return composeBitmap(bitmap, null, maskDrawable, frontDrawable, backDrawable,
                null, bound);
    }


    /**
     * Draws backLayer, then the masked input, then frontLayer onto output over dst. Either output
     * or dst must be given: a null output with a non-empty dst allocates an ARGB_8888 bitmap of
     * dst's size; a null dst with an output covers the whole output; a null output with a null or
     * empty dst returns null. The input bitmap is not drawn on or recycled.
     */
    public static Bitmap composeBitmap(Bitmap input, Bitmap output, Drawable mask, Drawable frontLayer,
            Drawable backLayer, Rect src, Rect dst) {
        if (output == null && dst == null) {
            // Both output bitmap and destination size are null,
            // return null directly because we don't know how large the return bitmap is.
            return null;
        }
        if (output == null) {
            if (dst.height() <= 0 || dst.width() <= 0) {
                return null;
            }
            // Create a bitmap with dst size.
            output = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        } else {
            if (dst == null) {
                dst = new Rect(0, 0, output.getWidth(), output.getHeight());
            }
        }

        // Must run before the canvas is pointed at output, since maskOutBitmap retargets this
        // thread's canvas to its own temporary bitmap. The temporary has dst's width and height.
        final Bitmap tempBitmap = maskOutBitmap(input, mask, null, src, dst);
        final Canvas canvas = getCachedCanvas();
        canvas.setBitmap(output);
        // Draw background drawable.
        if (backLayer != null) {
            backLayer.setBounds(dst);
            backLayer.draw(canvas);
        }
        // Draw masked user input bitmap.
        canvas.drawBitmap(tempBitmap, dst, dst, null);
        // The temporary bitmap is used by this method alone, so it is freed as soon as it has been
        // drawn.
        tempBitmap.recycle();
        // Draw foreground drawable.
        if (frontLayer != null) {
            frontLayer.setBounds(dst);
            frontLayer.draw(canvas);
        }
        return output;
    }

    /**
     * Clears the target to transparent, draws the mask over dst, then draws input through the
     * SRC_IN paint, so only the mask's opaque area keeps the image. With a null mask the target
     * stays fully transparent, because SRC_IN draws nothing over transparent pixels. Null and
     * empty output or dst are handled the same way as in composeBitmap.
     */
    public static Bitmap maskOutBitmap(Bitmap input, Drawable mask, Bitmap output, Rect src, Rect dst) {
        if (output == null && dst == null) {
            // Both output bitmap and destination size are null,
            // return null directly because we don't know how large the return bitmap is.
            return null;
        }
        if (output == null) {
            if (dst.height() <= 0 || dst.width() <= 0) {
                return null;
            }
            // Create a bitmap with dst size.
            output = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
        } else {
            if (dst == null) {
                dst = new Rect(0, 0, output.getWidth(), output.getHeight());
            }
        }
        final Canvas canvas = getCachedCanvas();
        canvas.setBitmap(output);
        // Draw clear area
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mask != null) {
            // Set mask's bounds to the destination rect
            mask.setBounds(dst);
            mask.draw(canvas);
        }

        //Make src crop to fit in dst
        if (src == null) {
            // With no src, picks the largest centered region of input that has dst's aspect ratio.
            // Example: a 400x200 input into a 100x100 dst gives ratio 1, widthRatio 4 and
            // heightRatio 2, so cropWidth is 200, widthCrop is 100 and src is (100, 0, 300, 200).
            // A 200x400 input instead trims 100 rows from the top and from the bottom. Equal
            // ratios keep the whole input.
            int inputWidth = input.getWidth();
            int inputHeight = input.getHeight();
            int widthCrop = 0;
            int heightCrop = 0;
            int outputWidth = dst.width();
            // outputHeight is a float so that ratio is computed in floating point rather than by
            // integer division.
            float outputHeight = dst.height();
            float ratio = outputHeight / outputWidth;
            float widthRatio = ((float) inputWidth) / outputWidth;
            float heightRatio = ((float) inputHeight) / outputHeight;
            int cropWidth = inputWidth;
            int cropHeight = inputHeight;
            if (widthRatio > heightRatio) {
                cropWidth = (int) (inputHeight / ratio);
                widthCrop = (inputWidth - cropWidth) / 2;
            } else if (widthRatio < heightRatio) {
                cropHeight = (int) (ratio * inputWidth);
                heightCrop = (inputHeight - cropHeight) / 2;
            }
            src = new Rect(widthCrop, heightCrop, cropWidth + widthCrop, cropHeight + heightCrop);
        }
        canvas.drawBitmap(input, src, dst, sSrcInPaint);

        return output;
    }

    /**
     * Reads the named file from the app's private files directory fully into memory in 1024-byte
     * chunks, closes both streams, then decodes the bytes. Returns null when the file is missing,
     * reading fails or the bytes are not a decodable image.
     */
    public static Bitmap getUserAvatarByAbsPath(Context context, String absPath) {
        Bitmap bitmap = null;
        try {
            FileInputStream in = context.openFileInput(absPath);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int epslon = 1024;
            byte[] b = new byte[epslon];
            try {
                for (int n; (n = in.read(b)) != -1; ) {
                    output.write(b, 0, n);
                }
            } finally {
                BitmapFactory.closeQuiely(output);
                BitmapFactory.closeQuiely(in);
            }
            byte[] buffer = output.toByteArray();
            if (buffer != null) {
                bitmap = android.graphics.BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
        } catch (FileNotFoundException notFoundExpe) {
            AccountLog.e(TAG, "File is not found");
        } catch (IOException io) {
            AccountLog.e(TAG, "Read data error");
        }
        return bitmap;
    }

    /*
     ** save image file to local
     */
    public static String saveUserAvatarByUrl(Context context, String avatarsUrl, String passportAccount) {
        // Downloads the image at avatarsUrl and writes it as a PNG only if it decodes. The private
        // file is named from the account and the URL's last path segment, e.g. account 123 and a
        // path ending in head.jpg give 123_head.jpg. Returns null if the download or decode fails.
        // Once the name is built it is returned whether or not the write succeeds; write errors
        // are only logged.
        String filePath = null;
        Bitmap bitmap;
        try {
            URL avatarUrl = new URL(avatarsUrl);
            InputStream is = avatarUrl.openStream();
            try {
                bitmap = android.graphics.BitmapFactory.decodeStream(is);
            } finally {
                closeQuiely(is);
            }
            if (bitmap == null) {
                return null;
            }
            filePath = passportAccount + "_" + Uri.parse(avatarsUrl).getLastPathSegment();
        } catch (Exception exception) {
            AccountLog.e(TAG, "Get data exception");
            // filePath is assigned only by the try block's last statement, so here it is always
            // null.
            return filePath;
        }
        FileOutputStream fout = null;
        try {
            fout = context.openFileOutput(filePath, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
        } catch (FileNotFoundException fileNotFoundException) {
            AccountLog.e(TAG, "File is not found");
        } catch (IOException ioException) {
            AccountLog.e(TAG, "Save file exception");
        } catch (RuntimeException runtimeException) {
            AccountLog.e(TAG, "Get data exception");
        } finally {
            closeQuiely(fout);
        }
        return filePath;
    }


    /**
     * Closes a stream that may be null and swallows IOException, so a failed close in a finally
     * block doesn't replace the result or the exception already in flight.
     */
    private static void closeQuiely(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            //do nothing now
        }
    }

    /**
     * Flushes before closing. A failed flush is ignored so that close is still attempted.
     */
    private static void closeQuiely(OutputStream out) {
        try {
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                    // do nothing
                }
                out.close();
            }
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Copies in into a private file (mode 0 is MODE_PRIVATE) and returns that File. Only the
     * output is closed here, even when copying throws; in stays open and remains the caller's to
     * close. An IOException from opening or copying propagates.
     */
    public static File saveAsFile(Context context, InputStream in, String name) throws IOException {
        BufferedInputStream bufferedInput = new BufferedInputStream(in);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(context.openFileOutput(name, 0));
        byte[] buffer = new byte[1024];
        try {
            int read;
            while ((read = bufferedInput.read(buffer)) != -1) {
                bufferedOutput.write(buffer, 0, read);
            }
        } finally {
            closeQuiely(bufferedOutput);
        }
        return context.getFileStreamPath(name);
    }

    /**
     * Loads the stored image and falls back to the default avatar resource if there is none. It
     * composes the image via createPhoto and recycles the decoded source, since only the composed
     * copy is returned.
     */
    public static Bitmap getAvatarBitmap(Context context, String name) {
        Bitmap bitmap = getImageBitmap(context, name);
        if (bitmap == null) {
            bitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.passport_default_avatar);
        }
        final Bitmap avatar = BitmapFactory.createPhoto(context, bitmap);
        bitmap.recycle();
        return avatar;
    }

    /**
     * Resolves name inside the private files directory. Returns null if it is not an existing
     * regular file or fails to decode.
     */
    public static Bitmap getImageBitmap(Context context, String name) {
        Bitmap bitmap = null;
        File avatarFile = context.getFileStreamPath(name);
        if (avatarFile.isFile() && avatarFile.exists()) {
            bitmap = android.graphics.BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * Like getAvatarBitmap, but a null file name goes straight to the default avatar, and the
     * method returns null if even the default can't be decoded. Passing the Activity as a Context
     * selects the Context overload of createPhoto.
     */
    public static Bitmap createPhoto(Activity context, String imageFileName) {
        Bitmap bitmap = null;
        Bitmap decodedBitmap = null;
        if (imageFileName != null) {
            decodedBitmap = BitmapFactory.getImageBitmap(context, imageFileName);
        }
        if (decodedBitmap == null) {
            decodedBitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), R.drawable.passport_default_avatar);
        }
        if (decodedBitmap != null) {
            bitmap = BitmapFactory.createPhoto(context, decodedBitmap);
            decodedBitmap.recycle();
        }
        return bitmap;
    }
}
