package com.cyvabex.cloud.jusdoc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class JusDocUtil {

    /**
     * Decodes the image at path, sampled down and then scaled so that it fits within maxW x maxH
     * keeping its aspect ratio. A smaller image is returned at its own size.
     *
     * @throws IOException when the path is empty or the file can't be decoded
     */
    public static Bitmap getImageThumb(String path, int maxW, int maxH) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("no image path");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("can't decode " + path);
        }

        // The largest power of two that still leaves the image at least as big as the target, so
        // the final scaling only shrinks it.
        int sampleSize = 1;
        // Example: 4000×3000 into 180×180 stops at sample size 16, giving about 250×187. The scale
        // is then min(0.72, 0.96) = 0.72, giving 180×135.
        while (width / (sampleSize * 2) >= maxW && height / (sampleSize * 2) >= maxH) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("can't decode " + path);
        }

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        if (width <= maxW && height <= maxH) {
            return bitmap;
        }

        float scale = Math.min((float) maxW / width, (float) maxH / height);
        // At least 1px, so a very thin image cannot round to a zero size, which createScaledBitmap
        // rejects.
        int dstW = Math.max(1, Math.round(width * scale));
        int dstH = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
        // createScaledBitmap may hand back the same bitmap. Recycling it then would destroy the
        // result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
