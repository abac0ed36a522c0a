/*
 * Feeds a paged gallery one ImageView per thumbnail path, each decoded by JusDocUtil.getImageThumb
 * to fit a 90 by 90 dp box. Each bitmap is freed when the pager destroys its view. setDataSource
 * swaps the list, and because getItemPosition always answers POSITION_NONE, every existing view is
 * then dropped and rebuilt from the new paths.
 */
package com.cyvabex.cloud.jusdoc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Page thumbnails for the gallery strip, one ImageView per page. Taps are handled by the caller's
 * touch listener on the gallery container, which picks the page from the touch position.
 */
public class JusDocThumbAdapter extends PagerAdapter {

    /** 缩略图解码尺寸（dp） **/
    private static final int THUMB_MAX_WIDTH_DP = 90;
    private static final int THUMB_MAX_HEIGHT_DP = 90;

    private final Context mContext;
    private final int mThumbMaxWidth;
    private final int mThumbMaxHeight;
    private List<String> mDataSource = new ArrayList<>();

    public JusDocThumbAdapter(Context context) {
        mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to the nearest: at density 3.0, 90 * 3 + 0.5 = 270.5
        // truncates to 270 px; at density 1.5 it gives 135 px.
        mThumbMaxWidth = (int) (THUMB_MAX_WIDTH_DP * density + 0.5f);
        mThumbMaxHeight = (int) (THUMB_MAX_HEIGHT_DP * density + 0.5f);
    }

    /**
     * @param dataSource thumbnail paths in page order; null shows nothing
     */
    public void setDataSource(List<String> dataSource) {
        // The caller's list is held as given, not copied; null becomes an empty list, so getCount
        // returns 0 and no page is built.
        mDataSource = dataSource == null ? new ArrayList<String>() : dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Rebuilds every page after setDataSource.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view carries its page index as its tag.
        imageView.setTag(position);
        try {
            // A path that is empty or can't be decoded, or an out-of-memory during decoding, is
            // only logged; the empty view is still added, so views stay one per page and positions
            // stay aligned.
            Bitmap bitmap = JusDocUtil.getImageThumb(mDataSource.get(position), mThumbMaxWidth, mThumbMaxHeight);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        container.removeView(imageView);

        Drawable drawable = imageView.getDrawable();
        // The drawable is detached before its bitmap is recycled, so the view never draws a
        // recycled bitmap; the bitmap was made for this view alone in instantiateItem.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
