/*
 * Compresses an image file into a JPEG at dest no larger than maxBytes, first lowering quality and
 * then halving the dimensions. It returns false when the source cannot be decoded or the file
 * cannot be written.
 */
package com.welvonor.funclassroom.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 把图片压缩为不超过 maxBytes 的 JPEG 写入 dest：先降质量，仍太大则缩小尺寸
     */
    public static boolean compressToSize(String src, File dest, int maxBytes) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes) {
            out.reset();
            // Quality steps down 90, 80, 70 and so on to 30. After that, each pass halves the
            // width and height, never below 1 pixel, and keeps quality at 30.
            if (quality > 30) {
                quality -= 10;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try (FileOutputStream fos = new FileOutputStream(dest)) {
            out.writeTo(fos);
            return true;
        } catch (IOException e) {
            LogUtils.e("BitmapUtil", "compressToSize", e);
            return false;
        }
    }
}
