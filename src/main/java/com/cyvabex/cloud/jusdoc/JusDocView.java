/*
 * Draws three layers on one view: a background image scaled to fit, a cache bitmap that holds
 * committed paths, and an update bitmap that holds the current page's paths. All three move
 * together by one vertical offset. Callers must give both bitmaps through setCanvas and
 * setUpdateCanvas before calling drawPath or updatePath, because the two canvases have no backing
 * bitmap until then. setBackgroundImage works out the fitted rectangle that onDraw uses. move
 * changes the shared offset, kept between zero and a lower limit worked out from the view and
 * cache heights.
 */
package com.cyvabex.cloud.jusdoc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;

public class JusDocView extends View {

    public JusDocView(Context context) {
        super(context);
        initialise(context);
    }

    public JusDocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise(context);
    }

    /**
     * Each canvas draws into the bitmap kept next to it. The canvas is created at construction,
     * and its bitmap is only attached later by the matching setter.
     */
    private Canvas mCacheCanvas;
    private Bitmap mCacheBitmap;
    private Canvas mUpdateCanvas;
    private Bitmap mUpdateBitmap;
    private Bitmap mBackgroundBitmap;
    private PaintFlagsDrawFilter mDrawFilter;

    /**
     * The fit area is set once in initialise. The fitted rectangle (left, top, right, bottom) and
     * the image size are recomputed on each successful setBackgroundImage.
     */
    private int mCanvasWidth, mCanvasHeight;
    private int mBgBitmapWidth, mBgBitmapHeight;
    private int mImageWidth, mImageHeight;
    private float left, top, right, bottom;
    private float mOffsetY = 0.0f;
    /** 最小偏移量，为0时在move中重新计算 **/
    private float minOffsetY = 0.0f;

    private void initialise(Context context) {

        mCacheCanvas = new Canvas();
        // The same filter goes on both offscreen canvases and on the view canvas in onDraw, so
        // paths and scaled bitmaps are antialiased and filtered everywhere.
        mDrawFilter =
                new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mCacheCanvas.setDrawFilter(mDrawFilter);

        // 当前页的canvas
        mUpdateCanvas = new Canvas();
        mUpdateCanvas.setDrawFilter(mDrawFilter);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Both fit dimensions are read from the display width in pixels, so the area the
        // background is fitted into is a square.
        mCanvasWidth = metric.widthPixels;
        mCanvasHeight = metric.widthPixels;
    }

    /**
     * 设置缓存画布
     */
    public void setCanvas(Bitmap bitmap) {
        if (bitmap != null) {
            mCacheBitmap = bitmap;
            if (mCacheCanvas != null) {
                mCacheCanvas.setBitmap(mCacheBitmap);
            }
        }
    }

    /**
     * 当前页的canvas
     */
    public void setUpdateCanvas(Bitmap bitmap) {
        if (bitmap != null) {
            mUpdateBitmap = bitmap;
            if (mUpdateCanvas != null) {
                mUpdateCanvas.setBitmap(mUpdateBitmap);
            }
        }
    }

    /**
     * 设置背景图片
     */
    public void setBackgroundImage(String imagePath) {
        // The previous background is released before decoding, so if decoding fails the field
        // stays null and onDraw falls back to a white fill.
        if (mBackgroundBitmap != null) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
        try {
            mBackgroundBitmap = JusDocUtil.getImageThumb(imagePath, 1400, 1280);
            if (mBackgroundBitmap != null) {
                mBgBitmapWidth = mBackgroundBitmap.getWidth();
                mBgBitmapHeight = mBackgroundBitmap.getHeight();

                // This is the height the image would have when stretched to the full fit width,
                // using integer arithmetic.
                int fullWidthHeight = mCanvasWidth * mBgBitmapHeight / mBgBitmapWidth;

                // The image is fitted to height when full width would overflow, and otherwise to
                // width. Example with a 1080 by 1080 area and a 1000 by 2000 bitmap: full-width
                // height is 2160, so the height becomes 1080, the width 540, and left is (1080 -
                // 540) / 2 = 270.
                if (mCanvasHeight < fullWidthHeight) {
                    mImageHeight = mCanvasHeight;
                    mImageWidth = mImageHeight * mBgBitmapWidth / mBgBitmapHeight;

                    // The division is done in int before it is stored as a float, so an odd
                    // leftover drops half a pixel.
                    left = (mCanvasWidth - mImageWidth) / 2;
                    top = 0;
                    right = left + mImageWidth;
                    bottom = mImageHeight;
                } else {
                    mImageWidth = mCanvasWidth;
                    mImageHeight = fullWidthHeight;

                    left = 0;
                    top = (mCanvasHeight - fullWidthHeight) / 2;
                    right = mImageWidth;
                    bottom = top + mImageHeight;
                }
                invalidate();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public void recycleImage() {
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
        // The stored image width and height are not reset here. Only the bitmap is released, after
        // which onDraw paints white.
        System.gc();
    }

    public void updatePath(Path path, Paint paint) {
        if (path != null && paint != null) {
            // Paths drawn here land in the update layer, which onDraw paints last, above the cache
            // layer.
            mUpdateCanvas.drawPath(path, paint);
            invalidate();
        }
    }

    public void drawPath(Path path, Paint paint) {
        if (path != null && paint != null) {
            mCacheCanvas.drawPath(path, paint);
            invalidate();
        }
    }

    /**
     * 清除缓存画布
     */
    public void clean() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR turns every pixel of the cache bitmap transparent. The update bitmap and the
        // background are left as they were.
        mCacheCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    /**
     * 垂直移动画布
     *
     * @param offsetY 垂直偏移量
     */
    public void move(float offsetY) {
        if (minOffsetY == 0.0f) {
            // The offset can go as low as the view height minus the cache height, and no lower
            // than 0 when the cache is shorter. Example: view 1500, cache 2400 gives -900, which
            // scrolls the cache to its bottom edge.
            minOffsetY = Math.min(0, getHeight() - mCacheCanvas.getHeight());
        }
        // Movement that pushes further past an edge the offset already rests on returns without
        // invalidating.
        if ((mOffsetY == 0.0f && offsetY > 0) || (mOffsetY == minOffsetY && offsetY < 0)) {
            return;
        }
        // The result is clamped to the range minOffsetY to 0. Example: an offset of -850 moved by
        // -100 gives -950, which is clamped to -900 when the limit is -900.
        mOffsetY += offsetY;
        if (mOffsetY > 0) {
            mOffsetY = 0;
        } else if (mOffsetY < minOffsetY) {
            mOffsetY = minOffsetY;
        }
        invalidate();
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(mDrawFilter);
        if (mBackgroundBitmap != null) {
            // The whole source bitmap is scaled into the fitted rectangle, shifted by the offset.
            canvas.drawBitmap(mBackgroundBitmap, new Rect(0, 0, mBgBitmapWidth, mBgBitmapHeight),
                    new RectF(left, top + mOffsetY, right, bottom + mOffsetY), null);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        if (mCacheBitmap != null) {
            // The cache and update layers are drawn unscaled at x 0, with their top edge lined up
            // with the background's top. The update layer is drawn after the cache, so it appears
            // above it.
            canvas.drawBitmap(mCacheBitmap, 0, top + mOffsetY, null);
        }
        if (mUpdateBitmap != null) {
            canvas.drawBitmap(mUpdateBitmap, 0, top + mOffsetY, null);
        }
    }

}
