/*
 * Shrinks an oversized image file in place. Bounds are read first without decoding pixels, then a
 * power-of-two sample is chosen, and only then is the bitmap decoded and re-encoded over the same
 * path.
 */
package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.FileOutputStream;

public class FileUtils {
    public static final String TAG = "FileUtils";

    private static final int MAX_SIDE = 1280;

    /**
     * Scales an image whose longer side exceeds MAX_SIDE down by a power of two and writes it back
     * to the same path (PNG stays PNG, anything else becomes JPEG). Returns false when the file
     * is not a readable image or cannot be written.
     */
    public static boolean processFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth, outHeight and outMimeType are filled in and
        // no pixel memory is used.
        BitmapFactory.decodeFile(path, options);
        // A missing file or a non-image leaves the sizes not positive, which ends the method
        // before anything is written.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            LogHelper.w(TAG, "processFile not an image: " + path);
            return false;
        }
        int sample = 1;
        // Doubles the sample until the longer side fits. For 3000x2000: 3000, then 1500, then 750,
        // so sample is 4 and the result is about 750x500. Integer division means 2561/2 = 1280,
        // which stops at 2.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        if (sample == 1) {
            // An image already within MAX_SIDE is left untouched, so it is never re-encoded and
            // loses no quality.
            return true;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // The MIME type comes from the bounds pass. Quality 90 applies to JPEG; PNG ignores it.
        boolean png = "image/png".equals(options.outMimeType);
        // Opening the stream truncates the original, so from here on the decoded bitmap is the
        // only copy of the image.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            LogHelper.i(TAG, "processFile scaled 1/" + sample + ": " + path);
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "processFile write failed: " + e.getMessage());
            return false;
        } finally {
            // finally frees the bitmap's pixels on both the success path and the failure path.
            bitmap.recycle();
        }
    }
}
