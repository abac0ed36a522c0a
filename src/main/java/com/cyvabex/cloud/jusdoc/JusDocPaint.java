package com.cyvabex.cloud.jusdoc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Stroke paint for doodling. Widths are given as a fraction of the display width, so a stroke
 * looks the same on screens of different sizes.
 */
public class JusDocPaint extends Paint {

    public static final int TYPE_BRUSH = 0;
    /**
     * Any type other than TYPE_ERASER gets the brush setup.
     */
    public static final int TYPE_ERASER = 1;

    /** 默认画笔粗细（屏幕宽度的比例） **/
    private static final double DEFAULT_BRUSH_WIDTH = 0.020833;
    /** 默认橡皮擦粗细（屏幕宽度的比例） **/
    private static final double DEFAULT_ERASER_WIDTH = 0.0625;

    private final int mDisplayWidth;

    public JusDocPaint(Context context, int type) {
        super(Paint.ANTI_ALIAS_FLAG);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Read once at construction. A later rotation does not change stroke widths of an existing
        // paint.
        mDisplayWidth = metric.widthPixels;

        setDither(true);
        setStyle(Paint.Style.STROKE);
        setStrokeJoin(Paint.Join.ROUND);
        setStrokeCap(Paint.Cap.ROUND);

        if (type == TYPE_ERASER) {
            // JusDocView draws strokes on a transparent bitmap above the page image, so clearing
            // those pixels lets the page show through again.
            setColor(Color.TRANSPARENT);
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // On a 1080-wide display this is 1080 × 0.0625 = 67.5px.
            setBrushWidth(DEFAULT_ERASER_WIDTH);
        } else {
            setColor(Color.RED);
            setBrushWidth(DEFAULT_BRUSH_WIDTH);
        }
    }

    public void setBrushColor(int color) {
        // On the eraser paint the CLEAR mode ignores the color, so this only matters for brushes.
        setColor(color);
    }

    /**
     * @param width 笔迹粗细，屏幕宽度的比例，例如 0.020833 在 1080 宽的屏幕上为 22.5px
     */
    public void setBrushWidth(double width) {
        setStrokeWidth((float) (mDisplayWidth * width));
    }
}
