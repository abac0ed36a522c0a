/*
 * Loads images for ImageViews off the main thread and shows them on it. Every public overload
 * passes into load with a shape code, a corner radius in dp and an optional target size. load tags
 * the view with the source, decodes on a three-thread pool and posts the result back. The tag
 * check drops a result when the view has since been given a newer source, as happens with recycled
 * rows. Invalid arguments and failed decodes show the default drawable and report false to the
 * listener.
 */
package com.welvonor.funclassroom.tools.loadImageView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用平台的 BitmapFactory 在后台线程加载网络或本地图片，在主线程显示；地址为空时显示默认图
 */
class ImageLoader implements IImageLoader {
    /**
     * Shape codes go from the overloads to toDrawable: CIRCLE gives a circular drawable, ROUND
     * gives corners of radiusDP, BLUR blurs the image, and PLAIN draws it unchanged.
     */
    private static final int PLAIN = 0;
    private static final int CIRCLE = 1;
    private static final int ROUND = 2;
    private static final int BLUR = 3;
    /**
     * At most three decodes run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean checkParams(Object obj, ImageView imageView, String url) {
        // An empty or null source counts as invalid, the same as a missing view.
        return obj != null && imageView != null && !TextUtils.isEmpty(url);
    }

    private void load(Object obj, final ImageView imageView, final String source, final int shape, final int radiusDP,
                      final int width, final int height, final OnLoadImageFinishListener listener) {
        if (!checkParams(obj, imageView, source)) {
            // Clearing the tag also discards any earlier load still in flight for this view,
            // because its result will no longer match.
            if (imageView != null) {
                imageView.setTag(R.id.image_load_source, null);
                imageView.setImageResource(R.drawable.ic_image_default);
            }
            if (listener != null) {
                listener.onLoadFinish(false);
            }
            return;
        }
        // The tag is set before the task is queued, so the newest call for a view wins even if an
        // older decode finishes later.
        imageView.setTag(R.id.image_load_source, source);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Network and disk work runs here on a pool thread. decode returns null on any
                // exception.
                final Bitmap bitmap = decode(source, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a recycled row asks for a.png, then b.png. When a.png arrives
                        // the tag holds b.png, so the result is discarded and that listener is
                        // never called.
                        if (!source.equals(imageView.getTag(R.id.image_load_source))) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageDrawable(toDrawable(imageView, bitmap, shape, radiusDP));
                        } else {
                            imageView.setImageResource(R.drawable.ic_image_default);
                        }
                        if (listener != null) {
                            listener.onLoadFinish(bitmap != null);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String source, int width, int height) {
        try {
            Bitmap bitmap;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                // The connect timeout is 15 seconds.
                connection.setConnectTimeout(15000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    // disconnect runs after try-with-resources has closed the stream, even when
                    // decoding throws.
                    connection.disconnect();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(source.startsWith("file://") ? source.substring(7) : source);
            }
            // The bitmap is scaled only when both sizes are positive, and it is stretched to
            // exactly width by height without keeping the aspect ratio.
            if (bitmap != null && width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        } catch (Exception e) {
            // Bad URLs, I/O errors and decode failures are logged, and the null result shows the
            // default image.
            LogUtils.e("ImageLoader", "decode " + source, e);
            return null;
        }
    }

    private Drawable toDrawable(ImageView imageView, Bitmap bitmap, int shape, int radiusDP) {
        // A 400x300 image is shrunk to 50x37, then filtered back up to 400x300, which smooths away
        // the detail.
        if (shape == BLUR) {
            // 缩小再放大，得到模糊效果
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
            bitmap = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        // RoundedBitmapDrawable is used for every shape. PLAIN and BLUR set no rounding, so they
        // draw as a plain bitmap.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        if (shape == CIRCLE) {
            drawable.setCircular(true);
        } else if (shape == ROUND) {
            // Converts dp to pixels: a radius of 5 on a density 2.0 screen gives 10 px.
            drawable.setCornerRadius(radiusDP * imageView.getResources().getDisplayMetrics().density);
        }
        return drawable;
    }

    @Override
    public void loadImage(Object obj, ImageView imageView, String url) {
        // Overloads without a size pass 0 for width and height, which turns off scaling in decode.
        load(obj, imageView, url, PLAIN, 0, 0, 0, null);
    }

    @Override
    public void loadImage(Object obj, ImageView imageView, String url, int width, int height) {
        load(obj, imageView, url, PLAIN, 0, width, height, null);
    }

    @Override
    public void loadImage(Object obj, ImageView imageView, String url, OnLoadImageFinishListener listener) {
        load(obj, imageView, url, PLAIN, 0, 0, 0, listener);
    }

    @Override
    public void loadImage(Object obj, ImageView imageView, String url, int width, int height, OnLoadImageFinishListener listener) {
        load(obj, imageView, url, PLAIN, 0, width, height, listener);
    }

    @Override
    public void loadImageFile(Object obj, ImageView imageView, String filePath) {
        // The file variants share the same load, so a path here is read from disk but an http URL
        // would still be fetched, exactly as through loadImage.
        load(obj, imageView, filePath, PLAIN, 0, 0, 0, null);
    }

    @Override
    public void loadImageFile(Object obj, ImageView imageView, String filePath, int width, int height) {
        load(obj, imageView, filePath, PLAIN, 0, width, height, null);
    }

    @Override
    public void loadImageFile(Object obj, ImageView imageView, String filePath, OnLoadImageFinishListener listener) {
        load(obj, imageView, filePath, PLAIN, 0, 0, 0, listener);
    }

    @Override
    public void loadImageFile(Object obj, ImageView imageView, String filePath, int width, int height, OnLoadImageFinishListener listener) {
        load(obj, imageView, filePath, PLAIN, 0, width, height, listener);
    }

    @Override
    public void loadCircleImage(Object obj, ImageView imageView, String url) {
        load(obj, imageView, url, CIRCLE, 0, 0, 0, null);
    }

    @Override
    public void loadCircleImage(Object obj, ImageView imageView, String url, int width, int height) {
        load(obj, imageView, url, CIRCLE, 0, width, height, null);
    }

    @Override
    public void loadCircleImage(Object obj, ImageView imageView, String url, OnLoadImageFinishListener listener) {
        load(obj, imageView, url, CIRCLE, 0, 0, 0, listener);
    }

    @Override
    public void loadCircleImage(Object obj, ImageView imageView, String url, int width, int height, OnLoadImageFinishListener listener) {
        load(obj, imageView, url, CIRCLE, 0, width, height, listener);
    }

    @Override
    public void loadCircleImageFile(Object obj, ImageView imageView, String filePath) {
        load(obj, imageView, filePath, CIRCLE, 0, 0, 0, null);
    }

    @Override
    public void loadCircleImageFile(Object obj, ImageView imageView, String filePath, int width, int height) {
        load(obj, imageView, filePath, CIRCLE, 0, width, height, null);
    }

    @Override
    public void loadRoundImage(Object obj, ImageView imageView, String url, int radiusDP) {
        // Only the round overloads carry a radius; every other shape passes 0, which toDrawable
        // does not read.
        load(obj, imageView, url, ROUND, radiusDP, 0, 0, null);
    }

    @Override
    public void loadRoundImage(Object obj, ImageView imageView, String url, int radiusDP, int width, int height) {
        load(obj, imageView, url, ROUND, radiusDP, width, height, null);
    }

    @Override
    public void loadBlurImage(Object obj, ImageView imageView, String url) {
        // The blur overloads take no listener, so the caller is not told whether decoding
        // succeeded.
        load(obj, imageView, url, BLUR, 0, 0, 0, null);
    }

    @Override
    public void loadBlurImage(Object obj, ImageView imageView, String url, int width, int height) {
        load(obj, imageView, url, BLUR, 0, width, height, null);
    }
}
